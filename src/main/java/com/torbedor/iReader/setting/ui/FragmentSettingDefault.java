/*
 * Shows the reader's settings screen and keeps it in step with the reading configuration held by
 * ConfigMgr. onCreate loads the preference XML, looks up each widget, copies the stored values
 * onto them, and then registers this fragment as their change and click listener. Switch and list
 * changes reach onPreferenceChange, which hands them to handleSwitchChange or handleListChange;
 * those write through ConfigChanger and send analytics events. Clicks open sub-screens. The
 * personalized-recommend flag is fetched from the server when the screen is created and pushed
 * back when it is toggled. onResume and some activity results copy the configuration onto the
 * widgets again.
 */
package com.torbedor.iReader.setting.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.util.ReadNoteStat;
import com.torbedor.iReader.setting.model.RecommendSwitchModel;
import com.torbedor.iReader.tools.Util;

import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

/**
 * Acts as the single click and change listener for every preference it looks up, so each handler
 * tells widgets apart by reference identity or by preference key.
 */
public class FragmentSettingDefault extends AbsReaderFragmentSetting implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    /**
     * Talks to the server about the recommend flag: it is fetched once in onCreate and updated
     * from handleSwitchChange when the switch is flipped.
     */
    private final RecommendSwitchModel recommendModel = new RecommendSwitchModel();

    /** ---------------开关控件----------------- */
    protected ConfigChanger configChanger;
    /**
     * Comes from the "bookId" argument and stays null when no arguments are given; it is passed to
     * the reading-note stats calls and to reportBookOpen.
     */
    private String bookId;
    private PreferenceSwitch showImmersive;  // 开启书籍浸入式阅读
    protected PreferenceSwitch showSysBar; // 开启系统状态栏
    protected PreferenceSwitch showBatteryNumber; // 显示电池量
    protected PreferenceSwitch volumeKey; // 开启音量键翻页
    protected PreferenceSwitch openBookAnimation; // 打开书籍动画
    protected PreferenceItem protectEyesModel; // 护眼模式
    protected PreferenceRightIcon autoBuy; // 自动购买设置
    protected PreferenceSwitch showTopBar; // 顶部信息栏
    protected PreferenceSwitch showBottomBar; // 底部信息栏
    protected PreferenceSwitch traditionalChinese; // 繁体书籍以繁体展示
    protected PreferenceSwitch showFloat; // 悬浮关闭
    protected PreferenceSwitch fullScreenNextPage; // 全屏翻页
    protected PreferenceSwitch coverFlower; // 分栏
    protected PreferenceSwitch recommendSwitch; // 个性化推荐开关
    protected PreferenceRightIcon notifyPush; // 通知推送
    protected PreferenceSwitch autoDownloadFont; // 自动下载字体
    protected ListPreference screenCloseTimePref; // 屏幕熄灯
    protected ListPreference restReminderPref; // 休息提醒
    protected ListPreference progressShowTypePref; // 进度
    protected ListPreference progressModePref; // 进度
    /**
     * Defaults to false when the fragment has no arguments at all, but to true when arguments
     * exist without the "ableFanjianConversion" key.
     */
    private boolean fanjianConversionEnabled; // 是否开启繁简转换

    private static final int TYPE_STATUS = 2;
    private static final int TYPE_RECOMMEND_DEFAULT = 1;
    /**
     * While false, handleClick swallows clicks and returns true without opening anything;
     * onActivityResult sets it back to true.
     */
    protected boolean clickEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.setting_txt);
        // Must run before syncCheckedStates and registerListeners, because both dereference the
        // fields it fills.
        findPreferences();
        initPlaceHolder(getString(R.string.setting_key_place_holder));
        syncCheckedStates();
        registerListeners();
        // Created after the initial sync because syncCheckedStates only reads ConfigMgr; it has to
        // exist before the recommend fetch callback below and before any listener fires.
        configChanger = new ConfigChanger();
        Bundle bundle = getArguments();
        if (bundle != null) {
            bookId = bundle.getString("bookId");
            fanjianConversionEnabled = bundle.getBoolean("ableFanjianConversion", true);
        }
        reportBookOpen();
        // The callback writes the server value into local config and the switch only when it
        // differs from the current local flag, so a matching answer leaves everything untouched.
        recommendModel.fetchRecommend(new Function1<Boolean, Void>() {
            @Override
            public Void invoke(Boolean recommend) {
                if (recommend != PluginRely.getEnableRecommend()) {
                    // 更新本地值
                    configChanger.enableRecommend(recommend);
                    // The null check protects the callback if the recommend preference is missing
                    // from the XML.
                    if (recommendSwitch != null) {
                        recommendSwitch.setChecked(recommend);
                    }
                }
                return null;
            }
        });
    }


    private void hideLoadingDialog() {
        APP.hideProgressDialog();
    }

    @Override
    protected String getFooterText() {
        return APP.getString(R.string.setting);
    }

    @Override
    protected String getTitleText() {
        return APP.getString(R.string.setting);
    }

    @Override
    public void assembleToolbar() {
        toolbar.setTitle(R.string.setting);
    }

    /**
     * Looks up the preference by the string resource used as its key and removes it from the root
     * screen; a key that is absent or already removed is ignored, so repeated calls are harmless.
     */
    protected void removePreference2(int id) {
        Preference pre = findPreference(getString(id));
        if (pre != null) {
            getPreferenceScreen().removePreference(pre);
        }
    }

    /**
     * Hides the top bar, system status bar and immersive switches. Their fields still point at the
     * detached preferences, so later setChecked and listener calls on them still run without
     * touching the visible screen.
     */
    protected void removeHiddenPreferences() {
        removePreference2(R.string.setting_key_read_show_topbar);
        removePreference2(R.string.setting_key_read_show_state);
        removePreference2(R.string.setting_key_setting_show_immersive);
    }

    private void reservedHook() {
    }

    /**
     * Copies every stored value onto its widget. It is called from onCreate, onResume and
     * onActivityResult, so it has to tolerate running many times, including the removals at its
     * end.
     */
    protected void syncCheckedStates() {
        traditionalChinese.setChecked(ConfigMgr.getInstance().getReadConfig().mLanguage);
        showFloat.setChecked(ConfigMgr.getInstance().getGeneralConfig().mShowFloat);
        showImmersive.setChecked(ConfigMgr.getInstance().getReadConfig().mEnableShowImmersive);
        volumeKey.setChecked(ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey);
        // The open-book animation switch shows mDisableAnimation directly, matching
        // handleSwitchChange, which passes the checked state to disableAnimation.
        openBookAnimation.setChecked(ConfigMgr.getInstance().getGeneralConfig().mDisableAnimation);
        showSysBar.setChecked(ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar);
        showTopBar.setChecked(ConfigMgr.getInstance().getReadConfig().mEnableShowTopInfobar);
        showBottomBar.setChecked(ConfigMgr.getInstance().getReadConfig().mEnableShowBottomInfobar);
        showBatteryNumber.setChecked(ConfigMgr.getInstance().getReadConfig().mEnableShowBatteryNumber);
        autoDownloadFont.setChecked(ConfigMgr.getInstance().getGeneralConfig().mAutoDownloadFont);
        coverFlower.setChecked(ConfigMgr.getInstance().getReadConfig().mEnableTwoPage);
        fullScreenNextPage.setChecked(ConfigMgr.getInstance().getReadConfig().mEnableFullScreenNextPage);

        recommendSwitch.setChecked(PluginRely.getEnableRecommend());
        // The protect-eyes row has no switch; its on or off state is shown only as summary text.
        boolean isOpen = ConfigMgr.getInstance().getReadConfig().mProtectEyes;
        protectEyesModel.setSummary(APP.getString(isOpen ? R.string.setting_protect_eyes_model_on : R.string.setting_protect_eyes_model_off));
        // Sets each list's selected value before its summary is looked up. Each value is the
        // config int turned into a string; for example a rest-remind time of 30 becomes "30",
        // which must equal one of the list's entry values.
        refreshListValues();
        updateListSummary(screenCloseTimePref, ConfigMgr.getInstance().getReadConfig().mCustomLightUpTime + "");
        updateListSummary(restReminderPref, ConfigMgr.getInstance().getReadConfig().mRestMindTime + "");
        updateListSummary(progressShowTypePref, ConfigMgr.getInstance().getReadConfig().mCustomReadProgStyle + "");
        updateListSummary(progressModePref, ConfigMgr.getInstance().getReadConfig().mCustomReadProgressMode + "");
        removeHiddenPreferences();
        reservedHook();
        // The protect-eyes row is removed after its summary is set, so it never stays visible even
        // though its listener is registered.
        removePreference2(R.string.setting_key_protect_eyes_model);
    }

    private void readRecommendSetting() {
        int recommendSetting = SPHelper.getInstance().getInt("sp_bkshelf_recommend", TYPE_RECOMMEND_DEFAULT);
    }

    /**
     * Builds the recommend-state request; for example type 1 gives "?type=1", and type 2 with
     * status 0 gives "?type=2&status=0", before URL.appendURLParam adds the shared parameters.
     */
    private String buildRecommendStateUrl(int type, int status) {
        StringBuilder builder = new StringBuilder(URL.URL_BKSHELF_RECOMMEND_STATE);
        builder.append("?type=");
        builder.append(type);
        // 仅在设置状态时附带 status 参数
        if (type == TYPE_STATUS) {
            builder.append("&status=");
            builder.append(status);
        }
        return URL.appendURLParam(builder.toString());
    }

    /**
     * The immersive switch is the only one checked for null here; every other field must have been
     * found by findPreferences or this throws.
     */
    protected void registerListeners() {
        if (showImmersive != null) {
            showImmersive.setOnPreferenceChangeListener(this);
        }
        volumeKey.setOnPreferenceChangeListener(this);
        openBookAnimation.setOnPreferenceChangeListener(this);
        protectEyesModel.setOnPreferenceClickListener(this);
        showSysBar.setOnPreferenceChangeListener(this);
        showTopBar.setOnPreferenceChangeListener(this);
        showBottomBar.setOnPreferenceChangeListener(this);
        showBatteryNumber.setOnPreferenceChangeListener(this);
        traditionalChinese.setOnPreferenceChangeListener(this);
        showFloat.setOnPreferenceChangeListener(this);
        fullScreenNextPage.setOnPreferenceChangeListener(this);
        coverFlower.setOnPreferenceChangeListener(this);
        recommendSwitch.setOnPreferenceChangeListener(this);
        notifyPush.setOnPreferenceClickListener(this);
        autoBuy.setOnPreferenceClickListener(this);
        autoDownloadFont.setOnPreferenceChangeListener(this);
        screenCloseTimePref.setOnPreferenceChangeListener(this);
        restReminderPref.setOnPreferenceChangeListener(this);
        progressShowTypePref.setOnPreferenceChangeListener(this);
        // The three list preferences also get click listeners so that onPreferenceClick can reload
        // their values from config before their dialogs open.
        screenCloseTimePref.setOnPreferenceClickListener(this);
        restReminderPref.setOnPreferenceClickListener(this);
        progressShowTypePref.setOnPreferenceClickListener(this);
        progressModePref.setOnPreferenceChangeListener(this);
        progressModePref.setOnPreferenceClickListener(this);

    }

    /**
     * Casts each looked-up preference to the widget type the XML is expected to declare; a
     * mismatched type fails here with a ClassCastException.
     */
    protected void findPreferences() {

        showImmersive = (PreferenceSwitch) findPreference(getString(R.string.setting_key_setting_show_immersive));
        showSysBar = (PreferenceSwitch) findPreference(getString(R.string.setting_key_read_show_state));
        showBatteryNumber = (PreferenceSwitch) findPreference(getString(R.string.setting_key_read_show_battery_type));
        volumeKey = (PreferenceSwitch) findPreference(getString(R.string.setting_key_read_sound_key));
        openBookAnimation = (PreferenceSwitch) findPreference(getString(R.string.setting_key_use_open_book_animation));
        protectEyesModel = (PreferenceItem) findPreference(getString(R.string.setting_key_protect_eyes_model));
        autoBuy = (PreferenceRightIcon) findPreference(getString(R.string.setting_key_read_auto_buy));
        showTopBar = (PreferenceSwitch) findPreference(getString(R.string.setting_key_read_show_topbar));
        showBottomBar = (PreferenceSwitch) findPreference(getString(R.string.setting_key_read_show_bottombar));
        traditionalChinese = (PreferenceSwitch) findPreference(getString(R.string.setting_key_font_traditional_chinese));
        showFloat = (PreferenceSwitch) findPreference(getString(R.string.setting_key_show_float));
        fullScreenNextPage = (PreferenceSwitch) findPreference(getString(R.string.setting_key_fullscreen_next_page));
        coverFlower = (PreferenceSwitch) findPreference(getString(R.string.setting_key_cover_flower));
        autoDownloadFont = (PreferenceSwitch) findPreference(getString(R.string.setting_key_auto_download_font_string));
        screenCloseTimePref = (ListPreference) findPreference(getString(R.string.setting_key_screen_close_time));
        restReminderPref = (ListPreference) findPreference(getString(R.string.setting_key_title_sleep));
        progressShowTypePref = (ListPreference) findPreference(getString(R.string.setting_key_read_progress_show_type));
        progressModePref = (ListPreference) findPreference(getString(R.string.setting_key_read_progress_mode));
        recommendSwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_mine_recommend));
        notifyPush = (PreferenceRightIcon) findPreference(getString(R.string.setting_key_notify_push));
    }

    private boolean recommendPending = false;
    private boolean settingsDirty = false;

    private void showLoadingDialog() {
        APP.showProgressDialog("加载中");
    }

    /**
     * Applies a new switch state to config and logs it. Returning true lets the preference accept
     * the new state, and returning false rejects it. Preferences not matched by any branch fall
     * through and are accepted unchanged.
     */
    public boolean handleSwitchChange(Preference preference, Object obj) {
        // Switch preferences report their new state as a Boolean, so the cast holds for every
        // caller routed here by onPreferenceChange.
        boolean checked = ((Boolean) obj).booleanValue();
        if (preference == openBookAnimation) {
            configChanger.disableAnimation(checked);
            Util.setContentDesc(preference, checked ? "disable_animation/on" : "disable_animation/off");
            ReadNoteStat.clickSettingReading(bookId, checked ? "cartoon_on" : "cartoon_off");
        } else if (coverFlower == preference) {
            configChanger.enableTwoPage(checked);
            ReadNoteStat.clickSettingReading(bookId, checked ? "landscape_on" : "landscape_off");
            Util.setContentDesc(preference, checked ? "enable_two_page/on" : "enable_two_page/off");
        } else if (recommendSwitch == preference) {
            // Nothing is sent when the new state already equals the local flag, which avoids a
            // server call for an unchanged value.
            if (checked != PluginRely.getEnableRecommend()) {
                // The local flag is written only after the model reports success, so local config
                // never gets ahead of the server value.
                if (recommendModel.updateRecommend(checked)) {
                    configChanger.enableRecommend(checked);
                } else {
                    // The server update failed, so the visible switch is flipped back and the
                    // change is rejected.
                    recommendSwitch.getSwitchView().toggle();
                    return false;
                }
            }
        } else if (volumeKey == preference) {
            ReadNoteStat.clickSettingReading(bookId, checked ? "volume_button__on" : "volume_button_off");
            Util.setContentDesc(preference, checked ? "volume_key_turn_page/on" : "volume_key_turn_page/off");
            configChanger.enableVolumeKey(checked);
        } else if (showTopBar == preference) {
            ArrayMap<String, String> ads = new ArrayMap<>();
            ads.put("tg", checked ? "1" : "0");
            BEvent.event("mu050808", ads);
            configChanger.enableShowTopInfoBar(checked);
            Util.setContentDesc(preference, checked ? "show_top_bar/on" : "show_top_bar/off");
        } else if (showBottomBar == preference) {
            ArrayMap<String, String> ads = new ArrayMap<>();
            ads.put("tg", checked ? "1" : "0");
            BEvent.event("mu050809", ads);
            ReadNoteStat.clickSettingReading(bookId, checked ? "information_on" : "information_off");
            configChanger.enableShowBottomInfoBar(checked);
            Util.setContentDesc(preference, checked ? "show_bottom_bar/on" : "show_bottom_bar/off");
        } else if (showBatteryNumber == preference) {
            ReadNoteStat.clickSettingReading(bookId, checked ? "electricity_on" : "electricity_off");
            configChanger.enableShowBatteryNumber(checked);
            Util.setContentDesc(preference, checked ? "show_battery_number/on" : "show_battery_number/off");
        } else if (showSysBar == preference) {
            ArrayMap<String, String> ads = new ArrayMap<>();
            ads.put("tg", checked ? "1" : "0");
            BEvent.event("systemState", ads);
            configChanger.enableShowSysBar(checked);
            Util.setContentDesc(preference, checked ? "show_system_bar/on" : "show_system_bar/off");
            // Status bar and immersive mode exclude each other: turning the status bar on clears
            // the immersive switch and its config, while turning it off leaves immersive
            // unchanged.
            if (checked) {
                if (showImmersive != null) showImmersive.setChecked(false);
                configChanger.enableShowImmersive(false);
                Util.setContentDesc(preference, "full_screen/off");
            }
        } else if (showImmersive == preference) {
            ArrayMap<String, String> ads = new ArrayMap<>();
            ads.put("tg", checked ? "1" : "0");
            BEvent.event("full_screen", ads);
            configChanger.enableShowImmersive(checked);
            Util.setContentDesc(preference, checked ? "full_screen/on" : "full_screen/off");
            // Mirror of the status-bar branch; for example enabling immersive while the status bar
            // is on leaves immersive true and status bar false in both the widgets and config.
            if (checked) {
                showSysBar.setChecked(false);
                configChanger.enableShowSysBar(false);
                Util.setContentDesc(preference, "show_system_bar/off");
            }
        } else if (autoDownloadFont == preference) {
            ConfigMgr.getInstance().getGeneralConfig().changeAutoDownloadFontSwitch(checked);
            ReadNoteStat.clickSettingReading(bookId, checked ? "wifi_font_on" : "wifi_font_off");
            Util.setContentDesc(preference, checked ? "auto_download_font/on" : "auto_download_font/off");
        } else if (traditionalChinese == preference) {
            // When the opening screen disallowed traditional/simplified conversion, the change is
            // rejected with a toast, so the switch keeps its old state and config is not touched.
            if (!fanjianConversionEnabled) {
                APP.showToast(R.string.book_forbiden_fjc);
                return false;
            }
            configChanger.changeLauguage(checked);
            ReadNoteStat.clickSettingReading(bookId, checked ? "traditional_on" : "traditional_off");
        } else if (showFloat == preference) {
            configChanger.changeShowFloat(checked);
            // A failure to put the status field is ignored, and the tracking event is still sent
            // with whatever the JSON holds.
            JSONObject json = new JSONObject();
            try {
                json.put("status", checked ? "open" : "close");
            } catch (Throwable t) {
            }
            SensorsTracker.track2("switch_float_layer", json);
        } else if (fullScreenNextPage == preference) {
            configChanger.enableFullScreenNextPage(checked);
            SensorsTracker.setProfileProperty("is_fullscreen_turning", checked);
        }

        return true;
    }

    /**
     * Copies the four stored int settings into their list widgets as strings, so each list dialog
     * marks the current value as selected.
     */
    private void refreshListValues() {
        screenCloseTimePref.setValue(ConfigMgr.getInstance().getReadConfig().mCustomLightUpTime + "");
        restReminderPref.setValue(ConfigMgr.getInstance().getReadConfig().mRestMindTime + "");
        progressShowTypePref.setValue(ConfigMgr.getInstance().getReadConfig().mCustomReadProgStyle + "");
        progressModePref.setValue(ConfigMgr.getInstance().getReadConfig().mCustomReadProgressMode + "");
    }

    /**
     * Starts the screen that matches the clicked row and always returns true to mark the click as
     * handled, even for rows not matched here.
     */
    protected boolean handleClick(Preference preference) {
        if (!clickEnabled) {
            return true;
        }
        if (protectEyesModel == preference) {
            BEvent.event("mu050801");
            Intent i = new Intent(getActivity(), ActivitySettingProtectEyes.class);
            getActivity().startActivityForResult(i, -1);
            Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
        } else if (autoBuy == preference) {
            openAutoBuy();
        } else if (notifyPush == preference) {
            Bundle bundle = new Bundle();
            PluginRely.startActivityOrFragment(getActivity(), "page://main/ActivityNotificationSetting", bundle);
        }
        return true;
    }

    private void openAutoBuy() {
        Intent i = new Intent(getActivity(), ActivitySettingAutoBuy.class);
        startActivity(i);
        Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Dispatches on the preference key rather than on the widget reference. Every branch parses
     * the chosen entry value as an int, so a non-numeric value in the XML would throw
     * NumberFormatException here.
     */
    public boolean handleListChange(Preference preference, Object obj) {
        String newValue = (String) obj;
        if (APP.getString(R.string.setting_key_screen_close_time).equals(preference.getKey())) {
            ArrayMap<String, String> ads = new ArrayMap<>();
            ads.put("set", newValue);
            BEvent.event("ScreenOffTime", ads);
            reportListSelection("closing_time", preference, obj);
            int newInterval = Integer.parseInt(newValue);
            configChanger.customLightUpTimeTo(newInterval);
        } else if (APP.getString(R.string.setting_key_title_sleep).equals(preference.getKey())) {
            ArrayMap<String, String> ads = new ArrayMap<>();
            ads.put("set", newValue);
            BEvent.event("breakTips_mode", ads);
            reportListSelection("rest_reminder", preference, obj);
            int newInterval = Integer.parseInt(newValue);
            configChanger.restMindTimeTo(newInterval);
        } else if (APP.getString(R.string.setting_key_read_progress_show_type).equals(preference.getKey())) {
            ArrayMap<String, String> ads = new ArrayMap<>();
            ads.put("set", newValue + "");
            BEvent.event("proForm", ads);
            SensorsTracker.setProfileProperty("page_display_form", newValue);
            int newInterval = Integer.parseInt(newValue);
            configChanger.restReadProgStyleTo(newInterval);
        } else if (APP.getString(R.string.setting_key_read_progress_mode).equals(preference.getKey())) {
            SensorsTracker.setProfileProperty("progress_display_range", newValue);
            int newInterval = Integer.parseInt(newValue);
            configChanger.restReadProgressModeTo(newInterval);
        }
        // Runs for every list, matched or not, so the summary always shows the label of the newly
        // chosen entry; the cast holds because onPreferenceChange sends only ListPreference
        // instances here.
        updateListSummary((ListPreference) preference, newValue);
        return true;
    }

    /**
     * Sends a profile property for the list selection, and does nothing when the preference is not
     * a list or has no entry values.
     */
    private void reportListSelection(String property, Preference preference, Object obj) {
        if (preference instanceof ListPreference) {
            CharSequence[] values = ((ListPreference) preference).getEntryValues();
            if (values != null) {
                int count = values.length;
                while (count > 0 && values[count - 1] != obj) {
                    count--;
                }
                SensorsTracker.setProfileProperty(property, String.valueOf(count));
            }
        }
    }

    /**
     * Shows the entry label paired with the given value. The value has to be one of the list's
     * entry values, because findIndexOfValue returns -1 when it is not found and the array lookup
     * would then fail.
     */
    protected void updateListSummary(ListPreference listPreference, String value) {
        int index = listPreference.findIndexOfValue(value);
        listPreference.setSummary(listPreference.getEntries()[index]);
    }

    /**
     * Splits changes by widget type: lists go to handleListChange and switches to
     * handleSwitchChange. Anything else returns false, so its new value is rejected.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference instanceof ListPreference) {
            return handleListChange(preference, newValue);
        } else if (preference instanceof SwitchPreference) {
            return handleSwitchChange(preference, newValue);
        }
        return false;
    }

    /**
     * Adds a switch built in code to the end of the root screen, using the given listener in place
     * of this fragment.
     */
    protected PreferenceSwitch createSwitchPreference(String key, String title, Preference.OnPreferenceChangeListener listener) {
        PreferenceSwitch preferenceSwitch = new PreferenceSwitch(getActivity());
        preferenceSwitch.setKey(key);
        preferenceSwitch.setTitleText(title);
        getPreferenceScreen().addPreference(preferenceSwitch);
        preferenceSwitch.setOnPreferenceChangeListener(listener);
        return preferenceSwitch;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Reloads the list values before the click is handled, so a list dialog opened by this
        // click starts on the value currently stored in config.
        refreshListValues();// 重新对进度和熄屏设置
        return handleClick(preference);
    }

    @Override
    protected void reportBookOpen() {
        // An empty or null bookId is reported as an empty string together with false; otherwise
        // the id is reported with true.
        ReadNoteStat.exposeSettingFrom(TextUtils.isEmpty(bookId) ? "" : bookId, !TextUtils.isEmpty(bookId));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For any request code other than 28672, or for an OK result that carries data, the
        // widgets are resynced from config. Only a 28672 result that is not OK, or that has no
        // data, restores clickEnabled.
        if (requestCode != 28672 || (resultCode == Activity.RESULT_OK && data != null)) {
            syncCheckedStates();
            return;
        }
        clickEnabled = true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resyncing here picks up changes made in the sub-screens this fragment opens, such as
        // auto-buy or notification settings, once the user comes back.
        syncCheckedStates();
    }
}
