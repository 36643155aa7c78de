package network;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;

/** Whether the device has a usable network right now. */
public class NetworkStatus {

    public static boolean isNetUnavailable() {
        return Device.getNetType() == DeviceInfor.NET_TYPE_NONE;
    }
}
