/*
 * Shows a gender preference screen with male, female and skip options. Clicking a gender marks its
 * name and check icon selected, locks every option and records the choice in a GenderPreference.
 * It then slides the other gender out of view and hands the selected value to Select2Presenter,
 * which posts it as a handler message. Skip locks the options, shows loading text and selects
 * value 3 instead. Each choice is also sent as a click_Item analytics event.
 */
package com.vellelor.iReader.ui.activity.SelectBook2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.vellelor.cata.zyts.R;
import com.vellelor.iReader.ui.activity.SelectBook.preference.GenderPreference;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import org.json.JSONObject;

public class Select2Fragment extends BaseFragment<Select2Presenter> implements View.OnClickListener {

    /**
     * Starts as the display width, but a gender click resets it to that gender's check icon right
     * edge before the hide animation uses it as the slide distance.
     */
    private int mMaleAndFemaleMoveX = PluginRely.getDisplayWidth();
    /**
     * Full pixel height of a name row, which the animation's second phase scales down to zero.
     */
    private int mMaleAndFemaleHeight = Util.dipToPixel2(90);
    /**
     * Top margin of a name row in pixels, shrunk to zero together with the height.
     */
    private int mTopMargin = Util.dipToPixel2(22.67f);
    private TextView mTitleTv;
    private TextView mLoadingTv;
    private ImageView mFemaleCheckIv;
    private TextView mFemaleNameTv;
    private ImageView mMaleCheckIv;
    private TextView mMaleNameTv;
    private TextView mSkipTv;
    /**
     * Created in onCreateView, so selectGender does nothing before the view exists.
     */
    private GenderPreference mGenderPreference;


    @Override
    public boolean needCheckHaveUpdate() {
        return false;
    }

    public Select2Fragment() {
        super();
        // The presenter is set at construction, so mPresenter already exists by the time any click
        // can arrive.
        setPresenter(new Select2Presenter(this));
    }

    /**
     * Toggles, so an already selected gender is unselected. The click paths call it once per click
     * because they disable all options just before.
     */
    private void selectGender(int gender) {
        if (mGenderPreference == null){
            return;
        }
        if (mGenderPreference.isSelected(gender)) {
            mGenderPreference.unselect(gender);
        } else {
            mGenderPreference.select(gender);
        }
    }

    /**
     * Clears only the clickable flag, leaving selected state and visibility untouched. Null
     * entries are skipped.
     */
    private void disableViews(View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setClickable(false);
            }
        }
    }

    private void setViewsSelected(boolean selected, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setSelected(selected);
            }
        }
    }

    /**
     * Reuses the skip label as the loading label and clears its drawables, so no icon stays beside
     * the loading text.
     */
    private void showLoading() {
        if (mSkipTv != null) {
            mSkipTv.setText(R.string.select_usr_preference_loading);
            mSkipTv.setCompoundDrawables(null,null,null,null);
        }
    }

    // 隐藏未选中的性别选项：先左移，再收起高度与上边距，最后隐藏
    private void animateGenderHide(final TextView nameTv, final ImageView checkIv) {
        // The title, skip and loading labels are hidden when the animation starts; the loading
        // label comes back only in onAnimationEnd.
        if (mTitleTv != null) {
            mTitleTv.setVisibility(View.GONE);
        }
        if (mSkipTv != null) {
            mSkipTv.setVisibility(View.INVISIBLE);
        }
        if (mLoadingTv != null){
            mLoadingTv.setVisibility(View.INVISIBLE);
        }
        // The animator runs from 0 to 900 over 900 ms with a linear interpolator, so the value
        // tracks elapsed milliseconds. 0 to 400 is the slide phase, 400 to 700 is the collapse
        // phase, and 700 to 900 keeps the row hidden.
        int timeLength = 900;
        ValueAnimator valueAnimator = ValueAnimator.ofInt(timeLength);
        valueAnimator.setDuration(timeLength);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int flagFirst = 400;
                int flagSecond = 700;
                int animatedValue = (int) animation.getAnimatedValue();
                // 第一阶段：名字和勾选图标一起向左平移
                if (animatedValue <= flagFirst) {
                    // The ratio goes from 0 to -1. At value 200 it is -0.5, shifting both views
                    // left by half of mMaleAndFemaleMoveX.
                    float ratio = -(float) animatedValue / (float) flagFirst;
                    nameTv.setTranslationX(mMaleAndFemaleMoveX * ratio);
                    checkIv.setTranslationX(mMaleAndFemaleMoveX * ratio);
                // 第二阶段：隐藏勾选图标，逐渐收起名字的高度与上边距
                } else if (animatedValue <= flagSecond) {
                    // The ratio goes from 1 to 0. At value 550 it is (700-550)/300 = 0.5, so the
                    // height and top margin are half their full values.
                    float ratio = (float) (flagSecond - animatedValue) / (float) (flagSecond - flagFirst);
                    checkIv.setVisibility(View.GONE);
                    // The cast requires the name view's parent to be a ConstraintLayout; any other
                    // parent throws ClassCastException here.
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) nameTv.getLayoutParams();
                    params.height = (int) (ratio * mMaleAndFemaleHeight);
                    params.topMargin = (int) (ratio * mTopMargin);
                    nameTv.setLayoutParams(params);
                } else {
                    if (nameTv != null) {
                        // Visibility changes only when it differs, so later frames past 700 leave
                        // the view alone.
                        if (nameTv.getVisibility() != View.GONE) {
                            nameTv.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (mLoadingTv != null){
                    // The loading label appears only after the full 900 ms animation, not when the
                    // choice is made.
                    if (mLoadingTv.getVisibility() != View.VISIBLE){
                        mLoadingTv.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * Only locks the options and switches the skip label to loading text; the gender value does
     * not change what is shown.
     */
    public void onPreferenceComplete(int gender) {
        // 禁用所有选项并显示加载中
        disableViews(mFemaleNameTv,mMaleNameTv,mMaleCheckIv,mFemaleCheckIv,mSkipTv);
        showLoading();
    }

    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.select_book_title);
    }

    @Override
    protected String getFragmentTitle() {
        return APP.getString(R.string.select_book_title);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // A rapid repeat click is tracked but otherwise ignored, so it cannot start a second
        // selection. The other path tracks after the switch.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        } else {
            switch (v.getId()) {
                case R.id.id_male_name:
                case R.id.id_male_checked_iv:
                    // The slide distance comes from the selected option's check icon, while the
                    // other option is the one animated away.
                    mMaleAndFemaleMoveX = mMaleCheckIv.getRight();
                    setViewsSelected(true,mMaleNameTv,mMaleCheckIv);
                    disableViews(mFemaleNameTv,mMaleNameTv,mMaleCheckIv,mFemaleCheckIv,mSkipTv);
                    selectGender(1);
                    animateGenderHide(mFemaleNameTv,mFemaleCheckIv);
                    // Sends whatever GenderPreference reports after the toggle, not the literal 1.
                    mPresenter.notifyPreferenceComplete(mGenderPreference.getSelectedValue());
                    trackPreferenceClick("男生");
                    break;
                case R.id.id_female_name:
                case R.id.id_female_checked_iv:
                    mMaleAndFemaleMoveX = mFemaleCheckIv.getRight();
                    setViewsSelected(true,mFemaleNameTv,mFemaleCheckIv);
                    disableViews(mFemaleNameTv,mMaleNameTv,mMaleCheckIv,mFemaleCheckIv,mSkipTv);
                    selectGender(2);
                    animateGenderHide(mMaleNameTv,mMaleCheckIv);
                    mPresenter.notifyPreferenceComplete(mGenderPreference.getSelectedValue());
                    trackPreferenceClick("女生");
                    break;
                case R.id.Id_preference_skip:
                    disableViews(mFemaleNameTv,mMaleNameTv,mMaleCheckIv,mFemaleCheckIv,mSkipTv);
                    showLoading();
                    // Skip calls select directly rather than toggling and runs no animation, so
                    // the loading text shows at once.
                    mGenderPreference.select(3);
                    mPresenter.notifyPreferenceComplete(mGenderPreference.getSelectedValue());
                    trackPreferenceClick("随便看看");
                    break;
                default:
                    break;
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        super.onCreateView(inflater, container, bundle);
        // The view inflated here becomes the fragment's root; the view returned by super is not
        // used.
        View viewContainer = inflater.inflate(R.layout.select_usr_preference_fragment, container, false);
        mSkipTv = viewContainer.findViewById(R.id.Id_preference_skip);
        mTitleTv = viewContainer.findViewById(R.id.id_title_tv);
        mLoadingTv = viewContainer.findViewById(R.id.id_loading_tv);
        mFemaleCheckIv = viewContainer.findViewById(R.id.id_female_checked_iv);
        mFemaleNameTv = viewContainer.findViewById(R.id.id_female_name);
        mMaleCheckIv = viewContainer.findViewById(R.id.id_male_checked_iv);
        mMaleNameTv = viewContainer.findViewById(R.id.id_male_name);
        // All four option views start unselected, so no option looks chosen when the screen
        // appears.
        mMaleCheckIv.setSelected(false);
        mMaleNameTv.setSelected(false);
        mFemaleCheckIv.setSelected(false);
        mFemaleNameTv.setSelected(false);
        mGenderPreference = new GenderPreference();
        initClickListener();
        return viewContainer;
    }

    /**
     * All five views share this fragment as listener, and onClick tells them apart by id.
     */
    private void initClickListener() {
        mSkipTv.setOnClickListener(this);
        mMaleCheckIv.setOnClickListener(this);
        mMaleNameTv.setOnClickListener(this);
        mFemaleCheckIv.setOnClickListener(this);
        mFemaleNameTv.setOnClickListener(this);
    }

    /**
     * Fixed page, block, position and content fields plus the button label form the click_Item
     * payload. Any exception, including one from put, is swallowed, so tracking never interrupts
     * the click.
     */
    private void trackPreferenceClick(String type) {
        try {
            JSONObject data = new JSONObject();
            data.put("page", getFragmentTitle());
            data.put("block", "item");
            data.put("position", "偏好选择");
            data.put("content", "偏好选择");
            data.put("button", type);
            SensorsTracker.track2("click_Item", data);
        } catch (Exception ignore) {

        }
    }
}
