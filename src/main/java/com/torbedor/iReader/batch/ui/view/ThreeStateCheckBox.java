/*
 * Shows an inflated checkbox or a hidden "disabled" icon inside a horizontal layout, with an int
 * state holding one of the three STATE constants. The child views cannot be clicked or focused, so
 * each tap reaches this layout's onClick. onClick toggles the inner box unless the widget is
 * disabled and reports the box's new value to the listener. setState switches which child is
 * visible, while setChecked and toggle keep state in step with the box.
 */
package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.vellelor.cata.zyts.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

public class ThreeStateCheckBox extends LinearLayout implements View.OnClickListener {
    public static final int STATE_UNCHECKED = 0;
    public static final int STATE_CHECKED = 1;
    public static final int STATE_DISABLED = 2;

    /**
     * Converted once, when the class loads, through the application context, so APP must already
     * hold a context before this class is first used.
     */
    public static final int PADDING = Util.dipToPixel(APP.getAppContext(), 3);
    public static final int ICON_SIZE = Util.dipToPixel(APP.getAppContext(), 20);

    private OnStateChangeListener listener;
    private AppCompatCheckBox checkBox;
    /**
     * Starts at 0, which is STATE_UNCHECKED, and matches the box's initial unchecked look.
     */
    private int state;
    private ImageView disabledIcon;

    public ThreeStateCheckBox(Context context) {
        this(context, null);
    }

    public ThreeStateCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThreeStateCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.setOrientation(HORIZONTAL);
        this.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        this.setPadding(PADDING, PADDING, PADDING, PADDING);

        disabledIcon = new ImageView(context);
        disabledIcon.setImageResource(R.drawable.icon_disabled);
        LayoutParams params = new LayoutParams(ICON_SIZE, ICON_SIZE);
        params.gravity = Gravity.CENTER;
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.menu_setting_item_summary_margin_top);
        disabledIcon.setLayoutParams(params);
        disabledIcon.setClickable(false);
        disabledIcon.setFocusable(false);
        disabledIcon.setFocusableInTouchMode(false);
        disabledIcon.setVisibility(GONE);

        // Inflated with a null parent, so its layout params are set explicitly on the next line.
        checkBox = (AppCompatCheckBox) LayoutInflater.from(context).inflate(R.layout.item_checkbox, null);
        checkBox.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Making the box non-clickable lets taps fall through to this layout's click listener.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        checkBox.setFocusableInTouchMode(false);

        this.setOnClickListener(this);

        this.addView(checkBox);
        this.addView(disabledIcon);
    }

    public int getState() {
        return state;
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public void setChecked(boolean checked) {
        // The inner box changes here, and state follows it unless the widget is disabled.
        checkBox.setChecked(checked);
        if (state != STATE_DISABLED) {
            state = checked ? STATE_CHECKED : STATE_UNCHECKED;
        }
    }

    public boolean toggle() {
        // A disabled widget ignores the toggle, and the false result tells onClick not to notify
        // the listener.
        if (state == STATE_DISABLED) {
            return false;
        }
        checkBox.toggle();
        state = checkBox.isChecked() ? STATE_CHECKED : STATE_UNCHECKED;
        return true;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Switching to STATE_DISABLED only hides the box and leaves its checked value untouched;
     * unknown values change no visibility but are still stored in state.
     */
    public void setState(int state) {
        switch (state) {
            case STATE_UNCHECKED:
            case STATE_CHECKED:
                disabledIcon.setVisibility(GONE);
                checkBox.setVisibility(VISIBLE);
                checkBox.setChecked(state == STATE_CHECKED);
                break;
            case STATE_DISABLED:
                checkBox.setVisibility(GONE);
                disabledIcon.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
        this.state = state;
    }

    public boolean isChecked() {
        // Reads state rather than the box, so a disabled widget reports false even if its hidden
        // box is checked.
        return state == STATE_CHECKED;
    }

    public boolean isDisabled() {
        return state == STATE_DISABLED;
    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The listener fires only when the toggle happened, while the click tracking below runs on
        // every tap.
        boolean toggle = toggle();
        if (toggle && listener != null) {
            listener.onCheckedChanged(checkBox.isChecked());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface OnStateChangeListener {
        void onCheckedChanged(boolean checked);
    }
}
