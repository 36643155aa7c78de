package com.torbedor.iReader.ui.fragment.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.iReader.app.HandlerMessageHelper;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.util.ArrayList;

/**
 * The base of the app's fragments: it passes its lifecycle on to its presenter, listens for the
 * local broadcasts that getIntentFilter names, redraws the views it is given on theme changes,
 * and can be shown over its activity (CoverFragmentManager), finishing with a result for the
 * fragment below.
 */
public class BaseFragment<P extends FragmentPresenter> extends Fragment implements OnThemeChangedListener {
    /** No result was set. */
    public static final int RESULT_NONE = Integer.MIN_VALUE;

    public P mPresenter;
    /** The page's title bar: the first ZYToolbar of its view, or one the page makes itself. */
    protected ZYToolbar mToolbar;
    /** The page's type and name, as its page events report them. */
    protected String mPageType;
    protected String mPage;
    /** The page's message handler (onCreateHandlerMessager), made once the page has its view. */
    protected HandlerMessageHelper mHelper;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<View> themeViews = new ArrayList<>();
    private CoverFragmentManager coverFragmentManager;
    private BroadcastReceiver receiver;
    private int requestCode = -1;
    private int resultCode = RESULT_NONE;
    private Intent resultData;
    private BaseFragment parentCallback;
    private boolean resumed;

    public void setPresenter(P presenter) {
        mPresenter = presenter;
    }

    public Handler getHandler() {
        return mHelper != null ? mHelper.getHandler() : handler;
    }

    /** Makes the page's message handler; messages sent to getHandler() reach handleMessage. */
    protected HandlerMessageHelper onCreateHandlerMessager() {
        return new HandlerMessageHelper(getActivity(), this::handleMessage);
    }

    /** A message sent to getHandler(); true when handled. */
    public boolean handleMessage(Message msg) {
        return false;
    }

    /** The soft input mode of the window while the page shows; -1 leaves the window's own. */
    public int getInputMode() {
        return -1;
    }

    /** The page's key among pages of its kind (web pages: their URL); null for none. */
    protected String getKey() {
        return null;
    }

    /** A key was released while the page shows; true when the page handled it. */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /** The manager of the fragments shown over this fragment's activity. */
    public CoverFragmentManager getCoverFragmentManager() {
        if (coverFragmentManager == null && parentCallback != null) {
            coverFragmentManager = parentCallback.getCoverFragmentManager();
        }
        if (coverFragmentManager == null && getActivity() != null) {
            coverFragmentManager = CoverFragmentManager.of(getActivity());
        }
        return coverFragmentManager;
    }

    public void setCoverFragmentManager(CoverFragmentManager manager) {
        coverFragmentManager = manager;
    }

    /** The activity draws under the status bar. */
    public boolean getIsImmersive() {
        Activity activity = getActivity();
        return activity instanceof ActivityBase && ((ActivityBase) activity).isTransparentStatusBarAble();
    }

    /** The page draws under a translucent status bar (its host is immersive). */
    public boolean isTranslucentStatus() {
        return getIsImmersive();
    }

    /** The page's view should keep clear of the system bars. */
    public boolean needsetFitsSystemWindows() {
        return false;
    }

    /** Told when an animation of the page's view starts (true) or ends (false). */
    public void onAnimation(boolean isAnim) {
    }

    /** An animation of the page's view is running. */
    public boolean isAnimating() {
        View view = getView();
        return view != null && view.getAnimation() != null && view.getAnimation().hasStarted()
                && !view.getAnimation().hasEnded();
    }

    /** Told when the app switches between day and night mode. */
    public void onNightChanged() {
    }

    /** The fragment is on screen now (resumed, also when its host drives its lifecycle by hand). */
    public boolean isShowing() {
        return resumed && !isHidden() && getView() != null && getView().getVisibility() == View.VISIBLE;
    }

    /** parent: the fragment that shows this one in its own view (the main tabs). */
    public void setParentCallbak(BaseFragment parent) {
        parentCallback = parent;
    }

    /** The options menu was opened; true when the fragment handled it. */
    public boolean onMenuOpened() {
        return false;
    }

    /** The fragment shows a web page. */
    public boolean hasWebView() {
        return false;
    }

    /** Scrolls the fragment's content smoothly back to its top. */
    public void onSmoothScrollToTop() {
    }

    /** view follows theme changes (it should implement OnThemeChangedListener). */
    public void addThemeView(View view) {
        if (view != null && !themeViews.contains(view)) {
            themeViews.add(view);
        }
    }

    @Override
    public void onThemeChanged(boolean animate) {
        for (View view : themeViews) {
            if (view instanceof OnThemeChangedListener) {
                ((OnThemeChangedListener) view).onThemeChanged(animate);
            } else {
                view.invalidate();
            }
        }
    }

    /** The title bar's back arrow was clicked: goes back, unless the fragment handles it. */
    public void onNavigationClick(View view) {
        if (!onBackPress()) {
            finish();
        }
    }

    /** Back pressed; true when the fragment handled it. */
    public boolean onBackPress() {
        return false;
    }

    protected String getFragmentTitle() {
        return "";
    }

    protected String getFragmentScreenName() {
        return getClass().getSimpleName();
    }

    /** The fragment's view may be dropped when it is out of sight. */
    public boolean canRecyle() {
        return true;
    }

    /** Swiping back closes the fragment. */
    protected boolean enableGesture() {
        return true;
    }

    public void assembleToolbar() {
    }

    /** An item of the title bar's menu was clicked; true when the page handled it. */
    public boolean onToolMenuItemClick(MenuItem item) {
        return false;
    }

    /** The view with id in this page's view; null before the view exists. */
    public View findViewById(int id) {
        View view = getView();
        return view == null ? null : view.findViewById(id);
    }

    private static ZYToolbar findToolbar(View view) {
        if (view instanceof ZYToolbar) {
            return (ZYToolbar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ZYToolbar found = findToolbar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected void setPageInfo() {
    }

    /** Puts newFragment where targetFragment is. */
    public void replaceFragment(BaseFragment targetFragment, BaseFragment newFragment) {
        CoverFragmentManager manager = getCoverFragmentManager();
        if (manager == null || newFragment == null) {
            return;
        }
        manager.finishFragment(targetFragment);
        manager.startFragment(newFragment);
    }

    /** The local broadcasts the fragment wants (handlerReceive gets them); null for none. */
    protected IntentFilter getIntentFilter() {
        return null;
    }

    protected void handlerReceive(Context context, Intent intent) {
    }

    /** A fragment shown over this one finished with resultCode (requestCode of its start). */
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
    }

    public void setResult(int resultCode) {
        setResult(resultCode, null);
    }

    public void setResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.resultData = data;
    }

    int getRequestCode() {
        return requestCode;
    }

    int getResultCode() {
        return resultCode;
    }

    Intent getResultData() {
        return resultData;
    }

    /**
     * Closes the fragment (or its activity, when the fragment is the activity's own: not shown
     * over it, or its only page in a frame of its own, as ActivityContainer's page).
     */
    public void finish() {
        CoverFragmentManager manager = getCoverFragmentManager();
        boolean covering = manager != null && manager.contains(this);
        boolean own = !covering || (manager.getFragmentByIndex(1) == null && getId() != android.R.id.content);
        if (own && getActivity() != null) {
            if (resultCode != RESULT_NONE) {
                getActivity().setResult(resultCode, resultData);
            }
            getActivity().finish();
        }
        if (covering) {
            manager.finishFragmentWithAnimation(this);
        }
    }

    /** As finish(): an activity's own page closes the activity too (the pages here are not animated). */
    public void finishWithoutAnimation() {
        finish();
    }

    public void hideProgressDialog() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ActivityBase) {
            ((ActivityBase) activity).hideProgressDialog();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (mPresenter != null && context instanceof Activity) {
            mPresenter.onAttach((Activity) context);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mPresenter != null) {
            mPresenter.onActivityCreated(savedInstanceState);
        }
    }

    /** Whether the screen checks for an app update when shown; first-launch pages say no. */
    public boolean needCheckHaveUpdate() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = getIntentFilter();
        if (filter != null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    handlerReceive(context, intent);
                }
            };
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, filter);
        }
        if (mPresenter != null) {
            mPresenter.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mHelper == null) {
            mHelper = onCreateHandlerMessager();
        }
        if (mToolbar == null) {
            mToolbar = findToolbar(view);
        }
        if (mToolbar != null) {
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNavigationClick(v);
                }
            });
            mToolbar.setOnMenuItemClickListener(this::onToolMenuItemClick);
            assembleToolbar();
        }
        if (mPresenter != null) {
            mPresenter.onViewCreated(view, savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mPresenter != null) {
            mPresenter.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (getInputMode() >= 0 && getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(getInputMode());
        }
        if (mPresenter != null) {
            mPresenter.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        if (mPresenter != null) {
            mPresenter.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPresenter != null) {
            mPresenter.onStop();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPresenter != null) {
            mPresenter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        if (mPresenter != null) {
            mPresenter.onDestroyView();
        }
        themeViews.clear();
        if (mToolbar != null && findToolbar(getView()) == mToolbar) {
            mToolbar = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (receiver != null && getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
            receiver = null;
        }
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        handler.removeCallbacksAndMessages(null);
        if (mHelper != null) {
            mHelper.getHandler().removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
