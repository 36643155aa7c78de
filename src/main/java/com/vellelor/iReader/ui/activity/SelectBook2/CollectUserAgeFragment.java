/*
 * Builds the age page from the collect_user_age_options string array, with one styled TextView per
 * entry, plus a skip view. A tap on an entry stores that entry's text as the age on
 * CollectUserInfoActivity and ends the page through finishCollect. Skip ends the page without
 * setting an age, so finishCollect saves only the gender answer. Nothing happens when the host is
 * not CollectUserInfoActivity.
 */
package com.vellelor.iReader.ui.activity.SelectBook2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.vellelor.iReader.ui.activity.SelectBook.CollectUserInfoActivity;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * Step 1 of the new user's info page: one of the age ranges, or skip. Either ends the page.
 */
public class CollectUserAgeFragment extends BaseFragment<UserAgePresenter> {

    public CollectUserAgeFragment() {
        super();
        setPresenter(new UserAgePresenter(this));
    }

    @Override
    public boolean needCheckHaveUpdate() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.collect_user_age_fragment, container, false);
        LinearLayout list = view.findViewById(R.id.collect_age_list);
        // The stored age is the displayed text itself, so rewording the array also changes the
        // value that gets saved.
        for (final String age : getResources().getStringArray(R.array.collect_user_age_options)) {
            TextView item = new TextView(inflater.getContext());
            item.setText(age);
            item.setTextSize(17);
            item.setTextColor(0xFF222222);
            item.setBackgroundResource(R.drawable.launch_gender_name_bg);
            int pad = Util.dipToPixel2(16);
            item.setPadding(pad, pad, pad, pad);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = Util.dipToPixel2(12);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the tapped row as selected just before the activity is finished.
                    v.setSelected(true);
                    finishWithAge(age);
                }
            });
            list.addView(item, params);
        }
        view.findViewById(R.id.collect_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAge(null);
            }
        });
        return view;
    }

    private void finishWithAge(String age) {
        // getActivity can be null after the fragment is detached. instanceof is false for null and
        // for any other host, so a late tap does nothing.
        if (getActivity() instanceof CollectUserInfoActivity) {
            CollectUserInfoActivity activity = (CollectUserInfoActivity) getActivity();
            // A null age (skip) leaves any age already set on the activity unchanged.
            if (age != null) {
                activity.setAge(age);
            }
            activity.finishCollect();
        }
    }
}
