package com.torbedor.iReader.setting.ui;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torbedor.iReader.toolbar.ZYToolbar;
import com.vellelor.cata.zyts.R;

/**
 * The base of the settings pages that are preference lists (reading, PDF, notifications): the
 * list under a title bar that closes the page, the page's preferences looked up once the list
 * exists (initPreferences), and a placeholder row at its end.
 */
public abstract class AbsReaderFragmentSetting extends PreferenceFragment {
    protected ZYToolbar toolbar;

    /** The page's title. */
    protected abstract String getTitleText();

    /** What the page's last (placeholder) row says. */
    protected abstract String getFooterText();

    /** Reports that the page was opened (from a book, when the arguments name one). */
    protected void reportBookOpen() {
    }

    /** Sets the title bar up (its title). */
    public void assembleToolbar() {
        toolbar.setTitle(getTitleText());
    }

    /** Looks the page's preferences up (the preference XML is loaded by then). */
    protected void initPreferences() {
    }

    /** The row under key closes the list: it shows the footer text and can't be clicked. */
    protected void initPlaceHolder(String key) {
        Preference placeHolder = findPreference(key);
        if (placeHolder != null) {
            placeHolder.setSelectable(false);
            placeHolder.setSummary(getFooterText());
        }
    }

    /** Same as initPlaceHolder: the row under key becomes the page's closing placeholder. */
    protected void addPlaceholder(String key) {
        initPlaceHolder(key);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View list = super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        toolbar = new ZYToolbar(inflater.getContext());
        toolbar.setNavigationIcon(R.drawable.arrow_next);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.default_public_top_hei)));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        assembleToolbar();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initPreferences();
    }
}
