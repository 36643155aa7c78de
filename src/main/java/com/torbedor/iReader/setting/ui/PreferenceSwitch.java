package com.torbedor.iReader.setting.ui;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

/**
 * A switch row of the settings pages. Setting it from code (setChecked, setCheckedNoCallback)
 * tells no listener; only a click does.
 */
public class PreferenceSwitch extends SwitchPreference {

    public PreferenceSwitch(Context context) {
        super(context);
    }

    public PreferenceSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    public void setCheckedNoCallback(boolean checked) {
        setChecked(checked);
    }
}
