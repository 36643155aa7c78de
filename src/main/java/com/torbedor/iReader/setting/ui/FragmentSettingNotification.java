/*
 * Shows a page of push-notification switches and keeps them in step with a remote store through a
 * NotificationSwitchFetcher. Switch states are loaded once the view exists, and again whenever a
 * network-change broadcast arrives while a connection is up. Loaded states go into a shared static
 * list and are applied to the switches on the UI thread. Each user toggle is mapped to a type key
 * and saved through the same fetcher. Turning a switch on without system notification permission
 * asks for that permission and parks the switch in pendingPreference, which onResume applies once
 * permission is granted.
 */
package com.torbedor.iReader.setting.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.View;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.bookshelf.manager.NotificationRemindManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.setting.model.NotificationStatusBean;
import com.torbedor.iReader.setting.model.NotificationSwitchFetcher;
import com.torbedor.iReader.tools.DeviceFlags;
import com.torbedor.iReader.tools.NotificationPermissionHelper;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知推送
 */
public class FragmentSettingNotification extends AbsReaderFragmentSetting
        implements Preference.OnPreferenceClickListener, PreferenceSwitchWithTwoText.SwitchListener {

    /**
     * Static, so all instances of this fragment share it; every successful load clears it and
     * refills it, so it holds only the latest response.
     */
    private static final List<NotificationStatusBean> statusList = new ArrayList<>();

    private final NotificationSwitchFetcher notificationModel = new NotificationSwitchFetcher();
    /**
     * A null or empty result empties the list, and applyAllStatuses then leaves the switches as
     * they are; on failure the switches also keep their current states.
     */
    private NotificationSwitchFetcher.ListCallback loadCallback = new NotificationSwitchFetcher.ListCallback() {

        @Override
        public void onSuccess(List<NotificationStatusBean> list) {
            statusList.clear();
            if (!Util.isEmpty(list)) {
                statusList.addAll(list);
            }
            applyAllStatuses();
        }

        @Override
        public void onFail() {
        }
    };
    /**
     * Both outcomes are ignored, so the switches are not changed here after a save, whatever its
     * result.
     */
    private NotificationSwitchFetcher.SimpleCallback statusCallback = new NotificationSwitchFetcher.SimpleCallback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFail() {
        }
    };

    protected PreferenceTwoTextWithIcon bookUpdatePref;

    // 各类通知开关
    protected PreferenceSwitchWithTwoText systemSwitch;
    protected PreferenceSwitchWithTwoText receiveSwitch;
    protected PreferenceSwitchWithTwoText interactionSwitch;
    protected PreferenceSwitchWithTwoText individualizationSwitch;
    protected PreferenceSwitchWithTwoText signInSwitch;
    protected PreferenceSwitchWithTwoText readSwitch;
    protected PreferenceSwitchWithTwoText activitySwitch;

    private ConfigChanger configChanger;
    /**
     * The switch the user tried to turn on while notification permission was missing;
     * checkSwitchAllowed sets it, and applyPendingSwitch uses it and clears it.
     */
    private Preference pendingPreference;
    /**
     * Reloads statuses only for the custom net-change action, and only when Device reports a
     * network type other than none.
     */
    private BroadcastReceiver netChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.torbedor.iReader.net.change") && Device.getNetType() != DeviceInfor.NET_TYPE_NONE) {
                loadStatus();
            }
        }
    };

    @Override
    public void assembleToolbar() {
        this.toolbar.setTitle(R.string.setting_notify_push);
    }

    @Override
    protected String getTitleText() {
        return APP.getString(R.string.setting_notify_push);
    }

    @Override
    protected String getFooterText() {
        return APP.getString(R.string.setting_notify_push);
    }

    /**
     * Must run after addPreferencesFromResource, because findPreference looks the entries up by
     * string-resource keys and the summary call needs receiveSwitch to be found; the summary
     * formats the app name into its description.
     */
    protected void initPreferences() {
        this.receiveSwitch = (PreferenceSwitchWithTwoText) findPreference(getString(R.string.setting_key_notification_receive));
        this.bookUpdatePref = (PreferenceTwoTextWithIcon) findPreference(getString(R.string.setting_key_notification_book_update));

        this.systemSwitch = (PreferenceSwitchWithTwoText) findPreference(getString(R.string.setting_key_notification_system));
        this.interactionSwitch = (PreferenceSwitchWithTwoText) findPreference(getString(R.string.setting_key_notification_interaction));
        this.signInSwitch = (PreferenceSwitchWithTwoText) findPreference(getString(R.string.setting_key_notification_sign_in));
        this.readSwitch = (PreferenceSwitchWithTwoText) findPreference(getString(R.string.setting_key_notification_read));
        this.activitySwitch = (PreferenceSwitchWithTwoText) findPreference(getString(R.string.setting_key_notification_activity));
        this.individualizationSwitch = (PreferenceSwitchWithTwoText) findPreference(getString(R.string.setting_key_notification_individualization));

        this.receiveSwitch.setSummary(String.format(getString(R.string.setting_notification_font_receive_desc),
                PluginRely.getAppName()));
    }

    /**
     * The book-update entry opens a page on click, while the seven switches report to this
     * fragment's SwitchListener methods.
     */
    protected void bindPreferenceListeners() {
        this.receiveSwitch.setSwitchListener(this);
        this.bookUpdatePref.setOnPreferenceClickListener(this);
        this.systemSwitch.setSwitchListener(this);
        this.interactionSwitch.setSwitchListener(this);
        this.signInSwitch.setSwitchListener(this);
        this.readSwitch.setSwitchListener(this);
        this.activitySwitch.setSwitchListener(this);
        this.individualizationSwitch.setSwitchListener(this);
    }

    /**
     * The value must be one of the entry values of pref, because findIndexOfValue returns -1
     * otherwise and the array lookup then throws.
     */
    protected void setListPreferenceSummary(ListPreference pref, String value) {
        int index = pref.findIndexOfValue(value);
        pref.setSummary(pref.getEntries()[index]);
    }

    /**
     * Removes the entry only from the top-level screen, and does nothing when the key is absent.
     */
    protected void removePreference3(int resId) {
        Preference pref = findPreference(getString(resId));
        if (pref != null) {
            getPreferenceScreen().removePreference(pref);
        }
    }

    @Override
    protected void reportBookOpen() {
    }

    /**
     * Full-screen devices lose both the status-bar entry and the immersive entry; other devices
     * lose the immersive entry only when immersive mode is unavailable; the null check in
     * removePreference3 skips keys this XML lacks.
     */
    protected void hideUnusedPreferences() {
        // 顶栏
        removePreference3(R.string.setting_key_read_show_topbar);

        if (DeviceFlags.isFullScreenDevice()) {
            removePreference3(R.string.setting_key_read_show_state);
            removePreference3(R.string.setting_key_setting_show_immersive);
        } else if (!DeviceInfor.isCanImmersive(APP.getAppContext())) {
            removePreference3(R.string.setting_key_setting_show_immersive);
        }
    }

    /**
     * The order matters: the XML is inflated before initPreferences looks up its entries, and
     * listeners are bound only after unused entries are removed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.setting_notification);
        initPreferences();
        this.configChanger = new ConfigChanger();
        addPlaceholder(getString(R.string.setting_key_place_holder));
        hideUnusedPreferences();
        bindPreferenceListeners();
        reportBookOpen();
    }

    @Override
    public void onDestroy() {
        unregisterNetReceiver();
        super.onDestroy();
    }

    public boolean onListPreferenceChange(Preference pref, Object newValue) {
        String value = (String) newValue;
        setListPreferenceSummary((ListPreference) pref, value);
        return true;
    }

    /**
     * For the book-update entry, opens the subscription manager page in a new activity; it returns
     * true for any preference, which marks the click as handled.
     */
    protected boolean handlePreferenceClick(Preference pref) {
        if (this.bookUpdatePref == pref) {
            Bundle arguments = new Bundle();
            arguments.putBoolean("newActivity", true);
            PluginRely.startActivityOrFragment(getActivity(), "page://main/SubscribeMgrFragment", arguments);
        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        return handlePreferenceClick(pref);
    }

    /**
     * Clicks on switch rows are consumed here so the base class does not handle them; the switch
     * itself reports changes through SwitchListener.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen pref, Preference preference) {
        if (preference instanceof PreferenceSwitchWithTwoText) {
            // 处理开关事件
            return true;
        }
        else
            return super.onPreferenceTreeClick(pref, preference);
    }

    /**
     * The receiver registered here is paired with unregisterNetReceiver in onDestroy.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadStatus();
        registerNetReceiver();
    }

    /**
     * Maps the switch to its remote type key; for example, readSwitch gives "read". An
     * unrecognised preference leaves the type empty, so updateNotificationStatus returns without
     * saving.
     */
    @Override
    public boolean onSwitchChanged(Preference preference, boolean value) {
        String type = "";
        if (preference == this.receiveSwitch) {
            type = "all";
        } else if (preference == systemSwitch) {
            type = "system";
        } else if (preference == interactionSwitch) {
            type = "interact";
        } else if (preference == signInSwitch) {
            type = "sign";
        } else if (preference == readSwitch) {
            type = "read";
        } else if (preference == activitySwitch) {
            type = "activity";
        } else if (preference == individualizationSwitch) {
            type = "character";
        }

        updateNotificationStatus(type, value);

        return true;
    }

    private void loadStatus() {
        notificationModel.fetchSwitches(loadCallback);
    }

    /**
     * Example: turning "read" on while the master switch is off checks the master switch and sends
     * [("all",1),("read",1)]; turning "read" off sends only [("read",0)]; toggling the master
     * switch sends only ("all", value).
     */
    private void updateNotificationStatus(String type, boolean isEnabled) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        List<NotificationStatusBean> list = new ArrayList<>();
        // 若有新的开关打开，也会把总开关打开
        if (isEnabled && !"all".equals(type)) {
            if (!this.receiveSwitch.isChecked()) {
                this.receiveSwitch.setChecked(true);
            }
            list.add(new NotificationStatusBean("all", isEnabled ? 1 : 0));
        }
        list.add(new NotificationStatusBean(type, isEnabled ? 1 : 0));
        notificationModel.saveSwitches(list, statusCallback);
    }

    /**
     * Each bean is posted to the UI thread separately through applyStatus.
     */
    private void applyAllStatuses() {
        if (Util.isEmpty(statusList)) {
            return;
        }
        for (NotificationStatusBean bean : statusList) {
            applyStatus(bean);
        }
    }

    /**
     * A status of 1 means on, and any other value means off. For "all", the remote value is ANDed
     * with system notification permission, so the switch shows off when notifications are blocked
     * even if the remote value is on. The push config is then updated only when it differs. This
     * case is skipped if the activity is gone, and unknown types are ignored.
     */
    private void applyStatus(final NotificationStatusBean statusBean) {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (statusBean == null || TextUtils.isEmpty(statusBean.type)) {
                    return;
                }

                String type = statusBean.type;
                boolean isEnabled = statusBean.status == 1;

                switch (type) {
                    case "system":
                        systemSwitch.setChecked(isEnabled);
                        break;
                    case "all":
                        Activity activity = getActivity();
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        isEnabled = NotificationRemindManager.isNotificationEnabled(activity) && isEnabled;
                        receiveSwitch.setChecked(isEnabled);

                        if (isEnabled != PluginRely.getEnablePush()) {
                            configChanger.enablePushMessageSwitch(isEnabled);
                        }
                        break;
                    case "interact":
                        interactionSwitch.setChecked(isEnabled);
                        break;
                    case "sign":
                        signInSwitch.setChecked(isEnabled);
                        break;
                    case "read":
                        readSwitch.setChecked(isEnabled);
                        break;
                    case "activity":
                        activitySwitch.setChecked(isEnabled);
                        break;
                    case "character":
                        individualizationSwitch.setChecked(isEnabled);
                        break;
                }
            }
        });
    }

    /**
     * With no network the switch cannot change in either direction. Turning a switch on also needs
     * a live activity and system notification permission; without permission the request is
     * started with a null callback, the switch is remembered, and the change is refused for now.
     * Turning a switch off is allowed whenever a network is present.
     */
    @Override
    public boolean checkSwitchAllowed(Preference preference, boolean isNewState) {
        // 无网也不允许操作
        if (PluginRely.getNetType() == DeviceInfor.NET_TYPE_NONE) {
            APP.showToast("无网络");
            return false;
        }
        if (isNewState) {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                if (!NotificationRemindManager.isNotificationEnabled(activity)) {
                    // 没通知权限，触发权限请求，并记录待恢复开关
                    NotificationPermissionHelper.requestPermission(activity, null);
                    pendingPreference = preference;
                    return false;
                }
            } else {
                return false; // 页面无效，也禁止弹出
            }
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        applyPendingSwitch();
    }

    /**
     * Runs on resume, for example after returning from the permission request. If permission is
     * now granted, the switch is checked and saved through onSwitchChanged. pendingPreference is
     * cleared in every case, so a denied request is not retried.
     */
    private void applyPendingSwitch() {
        if (pendingPreference != null) {
            Activity activity = getActivity();
            // 获得通知权限后恢复待打开的开关
            if (activity != null && !activity.isFinishing()
                    && NotificationRemindManager.isNotificationEnabled(activity)) {
                if (pendingPreference instanceof PreferenceSwitchWithTwoText) {
                    ((PreferenceSwitchWithTwoText) pendingPreference).setChecked(true);
                    onSwitchChanged(pendingPreference, true);
                }
            }
            pendingPreference = null;
        }
    }

    private void registerNetReceiver() {
        // Exceptions are caught, such as those thrown when getActivity returns null.
        try {
            IntentFilter intf = new IntentFilter();
            intf.addAction("com.torbedor.iReader.net.change");
            getActivity().registerReceiver(netChangeReceiver, intf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterNetReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered; that case and a null activity are caught here.
        try {
            getActivity().unregisterReceiver(netChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
