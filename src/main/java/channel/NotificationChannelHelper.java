package channel;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.torbedor.iReader.app.APP;

/**
 * The app's notification channels by kind (1 messages, 2 downloads, 3 listening, 4 reading); a
 * channel is created the first time its id is asked for.
 */
public class NotificationChannelHelper {

    private static final String[] IDS = {"zyts_default", "zyts_message", "zyts_download", "zyts_listen", "zyts_read"};
    private static final String[] NAMES = {"通知", "消息", "下载", "听书", "阅读"};

    /** The id of the channel of that kind (an unknown kind: the default channel). */
    public static String getChannelId(int kind) {
        int i = kind > 0 && kind < IDS.length ? kind : 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) APP.getAppContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null && manager.getNotificationChannel(IDS[i]) == null) {
                manager.createNotificationChannel(new NotificationChannel(IDS[i], NAMES[i],
                        NotificationManager.IMPORTANCE_LOW));
            }
        }
        return IDS[i];
    }
}
