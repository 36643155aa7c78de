package com.torbedor.iReader.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;
import com.vellelor.cata.zyts.R;

/**
 * The bottom bar of the reading history's manage mode: a select-all button (R.id.btn_select) and
 * a delete button (R.id.delete_view) that shows how many entries are selected and is enabled only
 * when some are.
 */
public class MgrBottomReadHistoryView extends LinearLayout {
    private final TextView selectView;
    private final TextView deleteView;
    private boolean selectAllChecked;

    public MgrBottomReadHistoryView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = Util.dipToPixel2(20);
        setPadding(padding, 0, padding, 0);

        selectView = new TextView(context);
        selectView.setId(R.id.btn_select);
        selectView.setTextSize(14);
        selectView.setTextColor(0xD9000000);
        selectView.setGravity(Gravity.CENTER_VERTICAL);
        addView(selectView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        deleteView = new TextView(context);
        deleteView.setId(R.id.delete_view);
        deleteView.setTextSize(14);
        deleteView.setTextColor(0xFFE8554D);
        deleteView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        addView(deleteView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        setSelectAllChecked(false);
        updateSelectedCount(0);
    }

    /** Clicks on select-all go to listener (the page's presenter). */
    public void bindPresenter(View.OnClickListener listener) {
        selectView.setOnClickListener(listener);
    }

    /** Clicks on delete go to listener (the page's presenter). */
    public void attachPresenter(View.OnClickListener listener) {
        deleteView.setOnClickListener(listener);
    }

    public void updateSelectedCount(int count) {
        deleteView.setText(count > 0 ? getResources().getString(R.string.read_history_delete_num, count)
                : getResources().getString(R.string.read_history_delete));
        deleteView.setEnabled(count > 0);
        deleteView.setAlpha(count > 0 ? 1.0f : 0.5f);
    }

    /** checked: every entry is selected; the button then offers to clear the selection. */
    public void setSelectAllChecked(boolean checked) {
        selectAllChecked = checked;
        selectView.setText(checked ? R.string.read_history_select_none : R.string.read_history_select_all);
    }

    /** Whether the select-all button shows and stands checked (a click then clears the selection). */
    public boolean isSelectAllVisible() {
        return selectView.getVisibility() == View.VISIBLE && selectAllChecked;
    }

    public void setSelectAllVisible(boolean visible) {
        selectView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
