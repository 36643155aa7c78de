package support;

import androidx.annotation.NonNull;

/**
 * The OAID wait of the first-launch page: a listener told once the device's OAID is known.
 */
public class OaidHelper {

    public interface OaidListener {
        void onOaidValid(@NonNull String oaid);
    }
}
