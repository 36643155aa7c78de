package norrevo.client;

import android.content.Context;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;

import java.io.File;

import app.http.HttpRequestBase;
import norrevo.util.Logger;

/**
 * What the socket push client takes from the app: its context, channel, the signed-in user and
 * token, where it keeps its device record; and the push state of this process (0: not started,
 * 2: the push service was asked to start it, 1: running).
 */
public class NorrevoEnv {

    public static final String ID_FILE_NAME = ".norrevo_app";

    private static final NorrevoEnv INSTANCE = new NorrevoEnv();

    private volatile int pushStatus;

    public static NorrevoEnv getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return APP.getAppContext();
    }

    /**
     * The app's own record of its push device: a file in its private storage (a second copy of the
     * one the client keeps in the cache directory, which the user may clear).
     */
    public String getAppId() {
        Context context = getContext();
        return new File(context.getFilesDir(), ID_FILE_NAME + context.getPackageName().hashCode()).getAbsolutePath();
    }

    public String getChannelId() {
        return PluginRely.getChannelId();
    }

    /** The signed-in user's session name, "" when nobody is signed in. */
    public String getUserName() {
        return SPHelper.getInstance().getString("UserName", "");
    }

    /** The signed-in user's access token, "" when there is none. */
    public String getToken() {
        return SPHelper.getInstance().getString("AT", "");
    }

    public void setPushStatus(int status) {
        pushStatus = status;
    }

    public int getPushStatus() {
        return pushStatus;
    }

    /** True once the push was started for this process (requested or running). */
    public boolean isPushEnabled() {
        return pushStatus != 0;
    }

    /**
     * Tells the push gateway that this device (cid) belongs to the user, so that the user's
     * messages reach it. Runs off the calling thread; a failure is only logged.
     */
    public void register(final String aid, final String cid, final int platform, final String userName) {
        PluginRely.submitTaskOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpRequestBase.post(NorrevoClient.buildUrl("/api/device/register"))
                            .addFormParam("aid", aid)
                            .addFormParam("cid", cid)
                            .addFormParam("platform", String.valueOf(platform))
                            .addFormParam("user", userName)
                            .execute();
                } catch (Throwable t) {
                    Logger.error(NorrevoClient.TAG, t);
                }
            }
        });
    }
}
