/*
 * Inflates the reading-preference page and turns each of its four taps into one value for
 * ReadingPreferPresenter: MALE, FEMALE, ALL, or NONE for skip.
 */
package com.vellelor.iReader.ui.activity.SelectBook2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * Step 0 of the new user's info page: male, female or both, or skip.
 */
public class CollectReadingPreferFragment extends BaseFragment<ReadingPreferPresenter> implements View.OnClickListener {

    public CollectReadingPreferFragment() {
        super();
        // The presenter is set in the constructor, not in onCreateView, so mPresenter already
        // exists before any view is made or clicked.
        setPresenter(new ReadingPreferPresenter(this));
    }

    @Override
    public boolean needCheckHaveUpdate() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.collect_reading_prefer_fragment, container, false);
        // All four views share this fragment as their listener, and onClick tells them apart by
        // id.
        view.findViewById(R.id.collect_card_male).setOnClickListener(this);
        view.findViewById(R.id.collect_card_female).setOnClickListener(this);
        view.findViewById(R.id.collect_card_all).setOnClickListener(this);
        view.findViewById(R.id.collect_skip).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // An id other than the four registered ones falls through with no call to the presenter.
        int id = v.getId();
        if (id == R.id.collect_card_male) {
            mPresenter.submitPreference(ReadingPreferPresenter.MALE);
        } else if (id == R.id.collect_card_female) {
            mPresenter.submitPreference(ReadingPreferPresenter.FEMALE);
        } else if (id == R.id.collect_card_all) {
            mPresenter.submitPreference(ReadingPreferPresenter.ALL);
        } else if (id == R.id.collect_skip) {
            mPresenter.submitPreference(ReadingPreferPresenter.NONE);
        }
    }
}
