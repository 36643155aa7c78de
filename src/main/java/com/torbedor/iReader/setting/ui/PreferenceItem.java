package com.torbedor.iReader.setting.ui;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * A plain row of the settings pages: a title and, under it, its state (summary); a click opens
 * the setting's own page.
 */
public class PreferenceItem extends Preference {

    public PreferenceItem(Context context) {
        super(context);
    }

    public PreferenceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
