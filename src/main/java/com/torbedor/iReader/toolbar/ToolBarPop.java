/*
 * A popup with two text buttons, intelligent import and local directory, that switch between two
 * modes. Pressing one greys it out and disables it, re-enables the other, then reports the press
 * to an optional PopClickListener. A touch outside the popup becomes a click on the touched view
 * and dismisses the popup.
 */
package com.torbedor.iReader.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;

public class ToolBarPop extends PopupWindow {

    /**
     * The modes are bit flags (1 and 16) tested with a mask, and mode only ever holds one of them.
     * For example, mode 16 gives 16 & 1 = 0, so isDefaultMode is false.
     */
    private static final int MODE_DEFAULT = 1;
    private static final int MODE_IMPORT = 1 << 4;

    private int mode = MODE_DEFAULT;
    private TextView intelligentImportButton;
    private TextView localDirButton;
    private PopClickListener listener;

    public ToolBarPop(Context context) {
        super(context);
        initView(context);
    }

    public ToolBarPop(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ToolBarPop(Context context, AttributeSet attrs, int defStyleAttr) {
        // Passes 0 for defStyleRes, so no default style resource is applied.
        super(context, attrs, defStyleAttr, 0);
        initView(context);
    }

    public ToolBarPop(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }


    private boolean isDefaultMode() {
        return (mode & MODE_DEFAULT) == MODE_DEFAULT;
    }

    private boolean isImportMode() {
        return (mode & MODE_IMPORT) == MODE_IMPORT;
    }


    private void initView(Context context) {
        // Inflated with no parent, so the root's own layout params are dropped and the popup's
        // size comes from the WRAP_CONTENT width and height set below.
        LinearLayout view = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.toolbar_pop_layout, null);
        intelligentImportButton = view.findViewById(R.id.action_mode_intelligent_import);
        localDirButton = view.findViewById(R.id.action_mode_local_dir);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setTouchable(true);
        intelligentImportButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Only a press made in default mode switches modes. Because updateButtons then
                // disables this button, it can't be pressed again until local directory is chosen;
                // the listener is still told on every press that reaches here.
                if (isDefaultMode()) {
                    mode = MODE_IMPORT;
                    updateButtons(false, true);
                }
                if (listener != null) {
                    listener.onImportClick(view);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        localDirButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Always returns to default mode, re-enabling import and disabling this button,
                // before the listener hears of the press.
                mode = MODE_DEFAULT;
                updateButtons(true, false);
                if (listener != null) {
                    listener.onLocalDirClick(view);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_OUTSIDE touches are consumed: the view gets a click, the popup closes,
                // and returning true stops further handling. Other events return false so the
                // popup handles them normally.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    v.performClick();
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Both callbacks fire after the popup has already updated its own mode and buttons.
     */
    public interface PopClickListener {
        void onImportClick(View view);

        void onLocalDirClick(View view);
    }

    public void setListener(PopClickListener listener) {
        this.listener = listener;
    }

    /**
     * Each flag sets one button: true gives the primary text colour and enables it, false gives
     * the disabled colour and disables it. Colours are read from the application context's
     * resources.
     */
    public void updateButtons(boolean isImport, boolean isLocalDir) {
        if (isImport) {
            intelligentImportButton.setTextColor(APP.getAppContext().getResources().getColor(R.color.color_common_text_primary));
            intelligentImportButton.setEnabled(true);
        } else {
            intelligentImportButton.setTextColor(APP.getAppContext().getResources().getColor(R.color.color_common_text_disable));
            intelligentImportButton.setEnabled(false);
        }

        if (isLocalDir) {
            localDirButton.setTextColor(APP.getAppContext().getResources().getColor(R.color.color_common_text_primary));
            localDirButton.setEnabled(true);
        } else {
            localDirButton.setTextColor(APP.getAppContext().getResources().getColor(R.color.color_common_text_disable));
            localDirButton.setEnabled(false);
        }
    }
}
