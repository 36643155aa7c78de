package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.callbacks.ClickCallback;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

/**
 * The shelf's edit-mode bottom bar (the bar of BottomRelativeLayout): shows how many books are
 * picked, enables the buttons that act on them only while some are, and hands button taps to the
 * screen's presenter.
 */
public class EditShelfBottomLayout extends BottomRelativeLayout {

    private FragmentPresenter presenter;

    public EditShelfBottomLayout(Context context) {
        super(context);
    }

    public EditShelfBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPresenter(FragmentPresenter presenter) {
        this.presenter = presenter;
    }

    /** Gets the taps on the bar's buttons; each button carries its action as its tag. */
    public void setItemListener(final View.OnClickListener listener) {
        setBottomItemClickListener(new ClickCallback() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }

    public void setButtonsEnabled(boolean enabled) {
        setAllEnabled(enabled);
    }

    /** Shows the number picked; the buttons acting on the picked books work only when it is above 0. */
    public void setSelectedCount(int count) {
        TextView countText = findViewById(R.id.tv_count);
        if (countText != null) {
            countText.setText(String.valueOf(count));
            countText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
        setAllEnabled(count > 0);
    }

    public void updateCount(int count) {
        setSelectedCount(count);
    }

    /**
     * Whether every book is picked: the bar shows nothing of it (its buttons follow the count,
     * setSelectedCount), so a pick short of all leaves Delete and Move working.
     */
    public void setAllSelected(boolean allSelected) {
    }

    /** The more menu, while the open folder shows any book. */
    public void setFolderMenuEnabled(boolean enabled) {
        setMenuEnabled(enabled);
    }

    /** The more menu, while the shelf holds any book. */
    public void setMenuEnabled(boolean enabled) {
        View more = findViewById(R.id.tv_more_layout);
        if (more != null) {
            setViewTreeEnabled(more, enabled);
        }
    }
}
