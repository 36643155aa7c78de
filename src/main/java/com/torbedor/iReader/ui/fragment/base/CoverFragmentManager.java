package com.torbedor.iReader.ui.fragment.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The fragments that an activity shows over its own content, one above the other: startFragment
 * puts one on top (over the whole screen, or in a given container), finishing the top one shows
 * the one below and hands it the result the finished one set. One per activity.
 */
public class CoverFragmentManager {
    private static final Map<Activity, CoverFragmentManager> MANAGERS = new WeakHashMap<>();

    private final FragmentActivity activity;
    private final ArrayList<BaseFragment> stack = new ArrayList<>();

    private CoverFragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    /** The manager of activity. */
    public static synchronized CoverFragmentManager of(FragmentActivity activity) {
        CoverFragmentManager manager = MANAGERS.get(activity);
        if (manager == null) {
            manager = new CoverFragmentManager(activity);
            MANAGERS.put(activity, manager);
            activity.getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        synchronized (CoverFragmentManager.class) {
                            MANAGERS.remove(activity);
                        }
                    }
                }
            });
        }
        return manager;
    }

    /** The activity whose pages this manager shows. */
    public FragmentActivity getContext() {
        return activity;
    }

    /** Shows fragment over the whole screen, on top of the others. */
    public void startFragment(BaseFragment fragment) {
        startFragment(fragment, (ViewGroup) activity.findViewById(android.R.id.content));
    }

    /** Shows fragment in container, on top of the others. */
    public void startFragment(BaseFragment fragment, ViewGroup container) {
        if (fragment == null || container == null || activity.isFinishing()) {
            return;
        }
        if (container.getId() == View.NO_ID) {
            container.setId(View.generateViewId());
        }
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        BaseFragment below = getTopFragment();
        if (below != null && below.isAdded()) {
            // The covered page pauses, and resumes when the page over it closes (finishFragment).
            transaction.setMaxLifecycle(below, Lifecycle.State.STARTED);
        }
        stack.add(fragment);
        fragment.setCoverFragmentManager(this);
        transaction.add(container.getId(), fragment).commitAllowingStateLoss();
    }

    /** Removes fragment; the one below gets its result. */
    public void finishFragment(BaseFragment fragment) {
        if (fragment == null || !stack.remove(fragment)) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        BaseFragment top = getTopFragment();
        if (!fm.isDestroyed()) {
            FragmentTransaction transaction = fm.beginTransaction().remove(fragment);
            if (top != null && top.isAdded()) {
                transaction.setMaxLifecycle(top, Lifecycle.State.RESUMED);
            }
            transaction.commitAllowingStateLoss();
        }
        if (top != null && fragment.getResultCode() != BaseFragment.RESULT_NONE) {
            top.onFragmentResult(fragment.getRequestCode(), fragment.getResultCode(), fragment.getResultData());
        }
    }

    public void finishFragmentWithAnimation(BaseFragment fragment) {
        finishFragment(fragment);
    }

    /** Removes every fragment shown over the activity. */
    public void clearTop() {
        while (!stack.isEmpty()) {
            finishFragment(stack.get(stack.size() - 1));
        }
    }

    /** The fragment on top, or null. */
    public BaseFragment getTopFragment() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** The index-th fragment from the bottom, or null. */
    public BaseFragment getFragmentByIndex(int index) {
        return index >= 0 && index < stack.size() ? stack.get(index) : null;
    }

    /** Some fragment is shown over the activity. */
    public boolean isCoverViewShow() {
        return !stack.isEmpty();
    }

    /** Another fragment can be put on top now. */
    public boolean isEnableAddLayer() {
        return !activity.isFinishing() && !activity.getSupportFragmentManager().isStateSaved();
    }

    /**
     * Back pressed: the top fragment may handle it; else it is finished. False when no fragment
     * is shown, so that the activity handles it.
     */
    public boolean onBackPress() {
        BaseFragment top = getTopFragment();
        if (top == null) {
            return false;
        }
        if (!top.onBackPress()) {
            finishFragment(top);
        }
        return true;
    }

    /** dark: dark status bar icons (for a light page). */
    public void setStatusBarMode(boolean dark) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    boolean contains(BaseFragment fragment) {
        return stack.contains(fragment);
    }
}
