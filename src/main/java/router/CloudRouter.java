package router;

import android.app.Activity;

import com.torbedor.iReader.cloud3.ui.CloudShelfSync;

/**
 * Where the sign-in started from the cloud shelf leads: the signed-in user's cloud shelf is
 * fetched for the shelf to show.
 */
public class CloudRouter {

    public static void openCloud(Activity activity) {
        CloudShelfSync.start(false);
    }
}
