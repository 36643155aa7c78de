package network;

import com.torbedor.iReader.app.Device;

/** Whether the device has a usable network right now. */
public class NetworkStatus {

    public static boolean isNetUnavailable() {
        return Device.getNetType() == -1;
    }
}
