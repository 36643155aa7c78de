/*
 * Shows a help screen for low storage or sluggishness. It inflates its layout once and keeps it,
 * sets up the title bar, and fills a tip text with the app name. Taps on its two buttons go to
 * ClearCachePresenter. onCreate builds the presenter, onCreateView looks up the views, and
 * onViewCreated attaches the click listener, so the buttons exist before any listener is bound.
 * Each click handler here also reports the tapped view to the analytics helper after doing its own
 * work.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ubixnow.core.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.ClearCachePresenter;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;

/**
 * 存储空间不足/卡顿怎么办
 */
public class ClearCacheFragment extends BaseFragment<ClearCachePresenter> {
    protected TitleBar titleBar;
    /**
     * Cached across view re-creation, so later onCreateView calls return this same tree instead of
     * inflating again.
     */
    private View rootView;
    private TextView cacheText;
    private View clearButton;
    private View goClearButton;

    @Override
    protected String getFragmentScreenName() {
        return "存储空间不足/卡顿怎么办?";
    }

    @Override
    protected String getFragmentTitle() {
        return "存储空间不足/卡顿怎么办?";
    }

    /**
     * One listener serves both buttons and tells them apart by object identity with the stored
     * fields. A view that matches neither field is only tracked.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (clearButton == v) {
                mPresenter.clearCache();
            } else if (goClearButton == v) {
                mPresenter.goClear();
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private void bindClickListeners() {
        clearButton.setOnClickListener(clickListener);
        goClearButton.setOnClickListener(clickListener);
    }

    /**
     * Runs on every onCreateView, even when rootView is reused, so these setters are simply
     * applied again to the same TitleBar.
     */
    private void initTitleBar() {
        this.titleBar.setImmersive(getIsImmersive());
        this.titleBar.setNavigationIconDefault();
        this.titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Taps on the bar itself do nothing beyond being tracked.
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        this.titleBar.setTitle(getFragmentTitle());
        // ARGB literal: fully opaque light grey.
        this.titleBar.setBackgroundColor(0xffefefef);
    }

    public boolean onBackPress() {
        return super.onBackPress();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mPresenter must be assigned before the view exists, because the click listener calls it
        // directly.
        this.mPresenter = new ClearCachePresenter(this);
        setPresenter(this.mPresenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Only the first call inflates and looks up views. Later calls skip this block and reuse
        // the cached fields.
        if (null == this.rootView) {
            this.rootView = inflater.inflate(com.vellelor.cata.zyts.R.layout.clear_cache_fragment, container, false);

            this.titleBar = (TitleBar) this.rootView.findViewById(R.id.title_bar);
            this.clearButton = this.rootView.findViewById(com.vellelor.cata.zyts.R.id.clear);
            this.goClearButton = this.rootView.findViewById(com.vellelor.cata.zyts.R.id.go_clear);
            this.cacheText = (TextView) this.rootView.findViewById(com.vellelor.cata.zyts.R.id.clear_app_cache_text);
        }


        initTitleBar();

        // The string resource is used as a format pattern whose placeholder receives the app name.
        // If it has no placeholder, String.format returns the text unchanged and ignores the extra
        // argument.
        final String cacheTip = String.format(getString(com.vellelor.cata.zyts.R.string.clear_app_cache_text),
                getString(com.qq.e.R.string.app_name));
        cacheText.setText(cacheTip);

        return this.rootView;
    }

    public void onResume() {
        super.onResume();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are bound here rather than in onCreateView, after the button fields have been
        // looked up.
        bindClickListeners();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }


}
