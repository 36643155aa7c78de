/*
 * Hosts the reminder management screen: a title bar with back navigation, a tab strip, and a pager
 * holding two SubscribeListFragment pages. Page 0 lists reminders that are on and page 1 lists
 * those that are off. Each page gets this fragment as its type-change listener, so a change
 * reported by any page reloads every page created so far. Pause, resume and stop are forwarded by
 * hand to the pager's current page.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.ubixnow.core.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.batch.adapter.FragmentPagerAdapter;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.ZYViewPager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.FragmentClient;
import com.torbedor.iReader.ui.view.booklibrary.TabStripView;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;

/**
 * 推送管理页面
 */
public class SubscribeMgrFragment extends BaseFragment implements SubscribeListFragment.OnTypeChangeListener {

    private TitleBar titleBar;
    private TabStripView tabStrip;
    private ZYViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(com.vellelor.cata.zyts.R.layout.layout_tab_viewpager, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up only after the base onViewCreated has run, so findViewById resolves
        // against the inflated layout.
        initViews();
    }

    public static SubscribeMgrFragment newInstance() {
        return new SubscribeMgrFragment();
    }

    private void initViews() {
        // 10dp converted to pixels, used further down as the tab indicator's bottom offset.
        int padding = Util.dipToPixel2(10);
        // title_bar comes from the imported R class, while the layout and the other two ids come
        // from com.vellelor.cata.zyts.R.
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        tabStrip = (TabStripView) findViewById(com.vellelor.cata.zyts.R.id.tab_strip_selections);
        viewPager = (ZYViewPager) findViewById(com.vellelor.cata.zyts.R.id.view_pager);
        titleBar.setImmersive(getIsImmersive());
        titleBar.setNavigationIconDefault();
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Back navigation closes this fragment, and the click is then reported to
                // analytics.
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Clicking the title bar itself only reports the click to analytics.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        titleBar.setTitle("追更提醒管理");

    
        // The adapter is kept in pagerAdapter because onTypeChanged and the lifecycle forwarding
        // reach the pages through it.
        viewPager.setAdapter(pagerAdapter = new FragmentPagerAdapter() {
            @Override
            public BaseFragment createFragment(int index) {
                // The pager index becomes the page type, so page order must stay in line with the
                // tab titles and with the type check in SubscribeListFragment.
                SubscribeListFragment fragment = SubscribeListFragment.newInstance(index);
                fragment.setTypeChangeListener(SubscribeMgrFragment.this);
                return fragment;
            }

            @Override
            public int getCount() {
                // Fixed at two pages, matching the two tab titles below.
                return 2;
            }
        });
        tabStrip.setIndicatorInterpolatorLinear();
        tabStrip.setIndicatorBottomOffset(padding);
        tabStrip.setTabProvider(new TabStripView.TabProvider() {
            @Override
            public String getTab(int index) {
                // Same mapping as SubscribeListFragment.getReminderText: index 0 is "reminder on"
                // and any other index is "reminder off".
                if (index == 0) {
                    return "已开启提醒";
                }
                return "未开启提醒";
            }
        });
        tabStrip.setOnTabClickListener(new TabStripView.OnTabClickListener() {
            @Override
            public void onTabClick(TabStripView view, int position) {
                viewPager.setCurrentItem(position);
            }
        });
        // The strip is linked to the pager only after its provider and click listener are set.
        tabStrip.setViewPager(viewPager);
    }

    @Override
    protected String getFragmentTitle() {
        return "追更提醒管理";
    }

    @Override
    protected String getFragmentScreenName() {
        return "追更提醒管理";
    }

    @Override
    public void onTypeChanged(int type) {
        // The reported type is not read; every page gets refreshed. getClient can return null for
        // a page not yet created, and such pages are skipped.
        int count = pagerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            FragmentClient client = pagerAdapter.getClient(i);
            if (client != null) {
                BaseFragment fragment = client.getFragment();
                if (fragment instanceof SubscribeListFragment) {
                    ((SubscribeListFragment) fragment).refreshData();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the visible page is forwarded. pagerAdapter stays null until initViews runs, hence
        // the check.
        if (pagerAdapter != null && pagerAdapter.getCurrentClient() != null) {
            pagerAdapter.getCurrentClient().onPause();
        }
    }

    @Override
    public void onResume() {
        // The page labels are set before super.onResume so they are in place when the base class
        // resumes.
        mPageType = "书架";
        mPage = getFragmentScreenName();
        super.onResume();
        if (pagerAdapter != null && pagerAdapter.getCurrentClient() != null) {
            pagerAdapter.getCurrentClient().onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (pagerAdapter != null && pagerAdapter.getCurrentClient() != null) {
            pagerAdapter.getCurrentClient().onStop();
        }
    }
}
