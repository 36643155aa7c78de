/*
 * Builds the PDF reading settings page by reusing the FragmentSettingDefault preferences and then
 * removing entries that do not apply to PDF reading.
 */
package com.torbedor.iReader.setting.ui;

import com.vellelor.cata.zyts.R;

/**
 * PDF阅读设置
 */
public class FragmentSettingPDF extends FragmentSettingDefault {

    /**
     * Left empty, so this page reports nothing.
     */
    @Override
    protected void reportBookOpen() {
    }

    @Override
    protected void initPreferences() {
        // The base preferences must exist before removePreference2 can drop entries by key, so
        // super runs first.
        super.initPreferences();

        removePreference2(R.string.setting_key_use_open_book_animation);
        removePreference2(R.string.setting_key_read_cloud_sysch);
        removePreference2(R.string.setting_key_read_show_topbar);
        removePreference2(R.string.setting_key_read_show_bottombar);
        removePreference2(R.string.setting_key_book_bian);
        removePreference2(R.string.setting_key_cover_flower);
        removePreference2(R.string.setting_key_auto_download_font_string);
        removePreference2(R.string.setting_key_sendidea_onlyforself);
        removePreference2(R.string.setting_key_read_progress_show_type);
        removePreference2(R.string.setting_key_read_show_battery_type);
        removePreference2(R.string.setting_key_read_auto_buy);
        // The system-bar switch is unchecked through setCheckedNoCallback rather than setChecked.
        showSysBar.setCheckedNoCallback(false);

        removePreference2(R.string.setting_key_group_show2);
        removePreference2(R.string.setting_key_group_show3);
        removePreference2(R.string.setting_key_setting_show_immersive);
        removePreference2(R.string.setting_key_font_traditional_chinese);
        removePreference2(R.string.setting_key_fullscreen_next_page);
        removePreference2(R.string.setting_key_mine_recommend);
        removePreference2(R.string.setting_key_notify_push);
        removePreference2(R.string.setting_key_show_float);
    }
}
