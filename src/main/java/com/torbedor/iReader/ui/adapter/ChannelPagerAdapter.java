/*
 * Each page object is the page fragment's own view. instantiateItem reuses the fragment the
 * channel holds, or builds a WebFragment with initFragment, and getItemPosition finds a view again
 * by scanning the channels. setPrimaryItem moves the onPause/onStop and onStart/onResume calls
 * from the old current fragment to the new one. onFragmentReplaced swaps a channel's fragment and
 * forces the pager to rebuild its pages.
 */
package com.torbedor.iReader.ui.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentHostCallback;
import androidx.viewpager.widget.PagerAdapter;

import com.torbedor.iReader.bookLibrary.model.Channel;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.FragmentClient;
import com.torbedor.iReader.ui.fragment.base.WrapNoSaveStateFrameLayout;

import java.util.ArrayList;

/**
 * The pages of the book library (书城): one web page per channel ("channel_my"). The channel keeps
 * its page's fragment (Channel.mFragmentClient), so a page survives a rebuild of the list; the
 * fragments are not in a FragmentManager: this adapter drives their lifecycle by hand (marking them
 * added, as Util.setFragmentAdded does for the main tabs), and the library forwards its own
 * lifecycle and activity results to the current one (getCurrentFragment).
 */
public class ChannelPagerAdapter extends PagerAdapter {

    /** Told when a tab is selected again: its page was made anew while it stayed selected. */
    public interface OnTabReselectListener {
        void onTabReselect(int position);
    }

    private final BaseFragment mParentFragment;
    private ArrayList<Channel> mChannels;
    private BaseFragment mCurrentFragment;
    /**
     * Starts at -1 so the first setPrimaryItem is never taken for a reselect.
     */
    private int mCurrentPosition = -1;
    private OnTabReselectListener mOnTabReselectListener;

    public ChannelPagerAdapter(BaseFragment parentFragment, ArrayList<Channel> channels) {
        mParentFragment = parentFragment;
        // The list is kept as given, so changes the caller makes to it show on the next
        // notifyDataSetChanged.
        mChannels = channels;
    }

    public ArrayList<Channel> getChannels() {
        return mChannels;
    }

    public void setChannels(ArrayList<Channel> channels) {
        mChannels = channels;
        // The pager then asks getItemPosition about each page; channels that still hold their
        // fragment keep their page.
        notifyDataSetChanged();
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        mOnTabReselectListener = listener;
    }

    public BaseFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public int getCount() {
        return mChannels == null ? 0 : mChannels.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Out-of-range positions and channels with no name give an empty title.
        if (mChannels != null && position >= 0 && position < mChannels.size() && mChannels.get(position).name != null) {
            return mChannels.get(position).name;
        }
        return "";
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /** A page whose channel left the list is destroyed and made again. */
    @Override
    public int getItemPosition(@NonNull Object object) {
        // A moved channel reports its new index; a view whose channel was removed, or whose
        // fragment was replaced, matches no channel and gets POSITION_NONE, so the pager destroys
        // it.
        if (mChannels != null) {
            for (int i = 0; i < mChannels.size(); i++) {
                Channel channel = mChannels.get(i);
                if (channel.mFragmentClient != null && pageView(channel.mFragmentClient.getFragment()) == object) {
                    return i;
                }
            }
        }
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Channel channel = mChannels.get(position);
        BaseFragment fragment = channel.mFragmentClient == null ? null : channel.mFragmentClient.getFragment();
        if (fragment == null) {
            fragment = createFragment(channel);
            initFragment(fragment);
            channel.mFragmentClient = new FragmentClient(fragment);
        }
        View view = pageView(fragment);
        // The view can still sit in a parent from an earlier instantiate, and addView throws if a
        // child already has a parent.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Only the view is removed; the fragment stays on its channel and is reused when the page
        // comes back.
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        BaseFragment next = null;
        // next stays null when the position is out of range or its page has not been made yet.
        if (mChannels != null && position < mChannels.size() && mChannels.get(position).mFragmentClient != null) {
            next = mChannels.get(position).mFragmentClient.getFragment();
        }
        // The same fragment again, for example after a data change, causes no lifecycle calls;
        // only the position is updated.
        if (next == mCurrentFragment) {
            mCurrentPosition = position;
            return;
        }
        // Lifecycle calls are made only while the pager is on screen, but the current fragment and
        // position are updated either way.
        if (mCurrentFragment != null && container.isShown()) {
            mCurrentFragment.onPause();
            mCurrentFragment.onStop();
        }
        if (next != null && container.isShown()) {
            next.onStart();
            next.onResume();
        }
        // Example: the channel at position 2 is replaced while selected; mCurrentFragment becomes
        // null, the rebuild makes a new page, and setPrimaryItem(2) finds a new fragment at the
        // old position, so the listener is told.
        boolean reselect = position == mCurrentPosition;
        mCurrentFragment = next;
        mCurrentPosition = position;
        if (reselect && mOnTabReselectListener != null) {
            mOnTabReselectListener.onTabReselect(position);
        }
    }

    /** The library put newFragment in the place of targetFragment: the channel shows it now. */
    public void onFragmentReplaced(BaseFragment targetFragment, BaseFragment newFragment) {
        if (mChannels == null) {
            return;
        }
        for (Channel channel : mChannels) {
            if (channel.mFragmentClient != null && channel.mFragmentClient.getFragment() == targetFragment) {
                if (newFragment != null) {
                    initFragment(newFragment);
                }
                channel.mFragmentClient = newFragment == null ? null : new FragmentClient(newFragment);
                // Cleared so that setPrimaryItem treats the new fragment as a change and does not
                // pause or stop the replaced one.
                if (mCurrentFragment == targetFragment) {
                    mCurrentFragment = null;
                }
                // The old view no longer matches any channel in getItemPosition, so the pager
                // destroys it and instantiates the new fragment's view.
                notifyDataSetChanged();
                return;
            }
        }
    }

    private BaseFragment createFragment(Channel channel) {
        Bundle bundle = MainTabConfig.createChannelBundle(channel.url, channel.name, true, true);
        return WebFragment.newInstance(bundle);
    }

    /** Attaches the page's fragment to the library's activity and makes its view. */
    private void initFragment(BaseFragment fragment) {
        // The activity is captured here for use by the host callback below.
        FragmentActivity activity = mParentFragment.getActivity();
        fragment.setCoverFragmentManager(mParentFragment.getCoverFragmentManager());
        // The host posts on the main looper and has a null host object.
        FragmentHostCallback<Object> host = new FragmentHostCallback<Object>(activity, new Handler(Looper.getMainLooper()), 0) {
            @Override
            public Object onGetHost() {
                return null;
            }

            /** A page's startActivity(ForResult) goes out through the library, whose onActivityResult hands results to the page. */
            @Override
            public void onStartActivityFromFragment(@NonNull Fragment f, Intent intent, int requestCode, Bundle options) {
                activity.startActivityFromFragment(mParentFragment, intent, requestCode, options);
            }
        };
        // The lifecycle calls from here on follow the order a FragmentManager would use: attach,
        // create, create view, view created, activity created.
        Util.setField(fragment, "mHost", host);
        // The page's own child fragments need a host too (onCreate dispatches to them).
        Util.setField(fragment.getChildFragmentManager(), "mHost", host);
        Util.setFragmentManagerViewModel(fragment.getChildFragmentManager());
        Util.setFragmentAdded(fragment);
        Util.setField(fragment, "mParentFragment", mParentFragment);
        fragment.onAttach(activity);
        fragment.onCreate(null);
        View view = fragment.onCreateView(LayoutInflater.from(activity), null, null);
        // For a WebFragment the progress web view becomes the page content in place of what
        // onCreateView returned, and it is taken out of its current parent first.
        if (fragment instanceof WebFragment && ((WebFragment) fragment).getProgressWebView() != null) {
            view = ((WebFragment) fragment).getProgressWebView();
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
        WrapNoSaveStateFrameLayout wrapped = new WrapNoSaveStateFrameLayout(activity);
        wrapped.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The wrapper becomes the fragment's view, so getView, and with it pageView,
        // instantiateItem and getItemPosition, all work with the wrapper.
        Util.setField(fragment, "mView", wrapped);
        fragment.onViewCreated(wrapped, null);
        fragment.onActivityCreated(null);
        fragment.setParentCallbak(mParentFragment);
    }

    private static View pageView(BaseFragment fragment) {
        // Null-safe, so getItemPosition can compare against channels whose fragment is null.
        return fragment == null ? null : fragment.getView();
    }
}
