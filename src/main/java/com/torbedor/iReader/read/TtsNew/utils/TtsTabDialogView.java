/*
 * Inflates a bottom dialog layout holding a sliding tab strip above a view pager and wires the two
 * together. The constructor builds the views and sizes the pager, but no adapter is attached until
 * setTabs supplies the tab list. After that, tapping a tab moves the pager to the matching page.
 * Callers show the layout through getRootView.
 */
package com.torbedor.iReader.read.TtsNew.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.adapter.TabAdapter;
import com.torbedor.iReader.read.TtsNew.bean.TabBean;
import com.torbedor.iReader.read.TtsNew.ui.view.VoiceSlidingTabStrip;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.ZYViewPager;

import java.util.ArrayList;

/**
 * tab切换界面视图
 */
public class TtsTabDialogView {
    private Context context;
    private ViewGroup rootView;
    
    // 标签
    private VoiceSlidingTabStrip tabStrip;
    private ZYViewPager viewPager;
    private TabAdapter tabAdapter;
    
    // 标签列表
    private ArrayList<TabBean> tabBeans;
    
    public TtsTabDialogView(Context context) {
        this.context = context;
        initViews();
    }

    private void initViews() {
        rootView = (ViewGroup) View.inflate(context, R.layout.pop_read_tts_tab_bottom_dialog, null);
        tabStrip = (VoiceSlidingTabStrip) rootView.findViewById(R.id.sliding_tab);
        tabStrip.setSelectedTextSize(16);
        tabStrip.setTextSize(14);
        tabStrip.setTabPadding(Util.dipToPixel2(12));

        viewPager = (ZYViewPager) rootView.findViewById(R.id.view_pager);
        LinearLayout.LayoutParams vpParams = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
        int screenHeight = PluginRely.getDisplayHeight();
        // Pager height is the display height minus Util.dipToPixel2(200), set in code so it
        // follows the screen size and overrides the layout's own height.
        vpParams.height = screenHeight - Util.dipToPixel2(200);
        viewPager.setLayoutParams(vpParams);
        tabAdapter = new TabAdapter();

        tabBeans = new ArrayList<TabBean>();
    }

    /**
     * Runs on every setTabs call, so the adapter is reattached to the pager and strip each time a
     * new list arrives.
     */
    private void setupTabs() {
        tabAdapter.setTabs(tabBeans);
        viewPager.setAdapter(tabAdapter);
        tabStrip.setViewPager(viewPager);
        // add listener
        tabStrip.setOnTabSelectListener(new VoiceSlidingTabStrip.OnTabSelectListener() {
            @Override
            public void onTabSelected(int pos) {
                viewPager.setCurrentItem(pos);
            }
        });
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public void setTabs(ArrayList<TabBean> tabs){
        this.tabBeans = tabs;
        setupTabs();
    }
    
    public void release() {
        // Only the context reference is dropped; the inflated views and the adapter stay held by
        // this object.
        context = null;
    }
}
