package com.torbedor.iReader.ui.presenter;

import android.text.TextUtils;
import android.util.SparseArray;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.AppMode;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.ui.fragment.DgConfigFragment;

/**
 * The diagnostics' environment settings: which server environment the app uses (1 gray,
 * 2 simulate with its channel number, 3 formal), the channel, the inner version, a custom host
 * and the app mode (checkTopicType: 1 debug, 3 formal). commitConfig stores them, resetConfig
 * drops them; the screen then restarts the app, which reads them at its start.
 */
public class DgConfigPresenter extends FragmentPresenter<DgConfigFragment> {
    static final String KEY_SWITCH_MODE = "dg_switch_mode";
    static final String KEY_CHANNEL_NUMBER = "dg_simulate_channel";
    static final String KEY_CHANNEL = "dg_channel";
    static final String KEY_INNER_VERSION = "dg_inner_version";
    static final String KEY_CUSTOM_HOST = "dg_custom_host";

    public final SparseArray<String> modeNames = new SparseArray<>();
    public int switchMode;
    public String channelNumber;
    public String channel;
    public String innerVersion;
    /** The server the app talks to now. */
    public String tipText;
    public int checkTopicType;

    public DgConfigPresenter(DgConfigFragment view) {
        super(view);
        modeNames.put(1, "灰度环境");
        modeNames.put(2, "仿真环境");
        modeNames.put(3, "正式环境");
        SPHelperTemp sp = SPHelperTemp.getInstance();
        switchMode = sp.getInt(KEY_SWITCH_MODE, 3);
        channelNumber = sp.getString(KEY_CHANNEL_NUMBER, "");
        channel = sp.getString(KEY_CHANNEL, Device.getChannelId());
        innerVersion = sp.getString(KEY_INNER_VERSION, Device.APP_UPDATE_VERSION);
        String customHost = sp.getString(KEY_CUSTOM_HOST, "");
        String server = URL.getServerUrl();
        tipText = !TextUtils.isEmpty(customHost) ? customHost : (server != null ? server : URL.URL_BASE_PHP);
        checkTopicType = AppMode.currentMode;
    }

    /** Stores the settings; empty fields keep the values stored before. */
    public void commitConfig(String simulateChannel, String channel, String innerVersion, String customHost) {
        SPHelperTemp sp = SPHelperTemp.getInstance();
        sp.setInt(KEY_SWITCH_MODE, switchMode);
        if (switchMode == 2 && !TextUtils.isEmpty(simulateChannel)) {
            sp.setString(KEY_CHANNEL_NUMBER, simulateChannel.trim());
        }
        if (!TextUtils.isEmpty(channel)) {
            sp.setString(KEY_CHANNEL, channel.trim());
        }
        if (!TextUtils.isEmpty(innerVersion)) {
            sp.setString(KEY_INNER_VERSION, innerVersion.trim());
        }
        // The formal environment has no custom host.
        sp.setString(KEY_CUSTOM_HOST, switchMode == 3 || customHost == null ? "" : customHost.trim());
        sp.setInt(AppMode.KEY_APP_MODE, checkTopicType);
    }

    /** Drops every stored setting: the app starts in the formal environment again. */
    public void resetConfig() {
        SPHelperTemp sp = SPHelperTemp.getInstance();
        sp.setInt(KEY_SWITCH_MODE, 3);
        sp.setString(KEY_CHANNEL_NUMBER, "");
        sp.setString(KEY_CHANNEL, Device.getChannelId());
        sp.setString(KEY_INNER_VERSION, Device.APP_UPDATE_VERSION);
        sp.setString(KEY_CUSTOM_HOST, "");
        sp.setInt(AppMode.KEY_APP_MODE, AppMode.MODE_FORMAL);
    }
}
