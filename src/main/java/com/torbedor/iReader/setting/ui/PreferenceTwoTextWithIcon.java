package com.torbedor.iReader.setting.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A settings row with a title, a description (summary) and an arrow on the right.
 */
public class PreferenceTwoTextWithIcon extends PreferenceRightIcon {

    public PreferenceTwoTextWithIcon(Context context) {
        super(context);
    }

    public PreferenceTwoTextWithIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
