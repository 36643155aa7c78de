package com.torbedor.iReader.setting.ui;

import android.content.Context;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

/**
 * A switch row with a title and a description whose click asks its SwitchListener first: the
 * switch changes only when the listener allows the move and accepts the new value (or there is
 * no listener).
 */
public class PreferenceSwitchWithTwoText extends SwitchPreference {
    private SwitchListener switchListener;

    public interface SwitchListener {
        /** value: the state the user asked for; true to let the switch change. */
        boolean onSwitchChanged(Preference preference, boolean value);

        /** Asked before the switch moves; false keeps it as it is (and onSwitchChanged isn't called). */
        boolean checkSwitchAllowed(Preference preference, boolean isNewState);
    }

    public PreferenceSwitchWithTwoText(Context context) {
        super(context);
    }

    public PreferenceSwitchWithTwoText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwitchListener(SwitchListener listener) {
        switchListener = listener;
    }

    @Override
    protected void onClick() {
        boolean newValue = !isChecked();
        if (switchListener != null && !switchListener.checkSwitchAllowed(this, newValue)) {
            return;
        }
        if (switchListener == null || switchListener.onSwitchChanged(this, newValue)) {
            setChecked(newValue);
        }
    }
}
