package channel;

import android.content.Context;

import com.bytedance.hume.readapk.HumeSDK;

/**
 * The channel an install came from, as the ad platform's packer wrote it into the package.
 */
public class ChannelUtils {

    /** The Hume channel of the installed package; null or empty when the package carries none. */
    public static String getHumeChannel(Context context) {
        return HumeSDK.getChannel(context);
    }
}
