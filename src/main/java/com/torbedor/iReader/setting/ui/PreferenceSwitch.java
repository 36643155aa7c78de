package com.torbedor.iReader.setting.ui;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

/**
 * A switch row of the settings pages. Setting it from code (setChecked, setCheckedNoCallback)
 * tells no listener; only a click does.
 */
public class PreferenceSwitch extends SwitchPreference {
    private CompoundButton switchView;
    private String contentDesc;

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

    /** The switch widget of the row as last shown (null before the row was shown). */
    public CompoundButton getSwitchView() {
        return switchView;
    }

    /** The description the row's switch reads out (kept for when the row is shown again). */
    public void setContentDesc(String desc) {
        contentDesc = desc;
        if (switchView != null) {
            switchView.setContentDescription(desc);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View widget = view.findViewById(android.R.id.switch_widget);
        switchView = widget instanceof CompoundButton ? (CompoundButton) widget : null;
        if (switchView != null && contentDesc != null) {
            switchView.setContentDescription(contentDesc);
        }
    }
}
