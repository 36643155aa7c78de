package com.torbedor.iReader.setting.ui;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.vellelor.cata.zyts.R;

/**
 * A settings row that leads to another page: its title with an arrow on the right.
 */
public class PreferenceRightIcon extends Preference {

    public PreferenceRightIcon(Context context) {
        super(context);
        setWidgetLayoutResource(R.layout.preference_right_icon);
    }

    public PreferenceRightIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.preference_right_icon);
    }
}
