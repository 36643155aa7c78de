/*
 * Presents a bottom-anchored, non-fullscreen panel with a title bar and close button around one
 * fragment. The fragment is a book list detail page when the intent carries bookListId; otherwise
 * it is one chosen by FragmentFactory from the url, with WebFragment as the fallback.
 * beforeOnCreate builds the fragment and sets its web arguments. onCreate inflates the panel,
 * starts the fragment in the container, sets the title margin and feeds the web view's title
 * events to the title bar. onNewIntent pushes a replacement fragment the same way, and finish
 * returns the book list's counts to the caller before sliding the panel out.
 */
package com.torbedor.iReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.online.ui.OnWebViewEventListener;
import com.torbedor.iReader.online.ui.booklist.detail.BookListDetailFragment;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import app.crypto.StringChecker;

import p9.FragmentFactory;

public class ActivityNotFullScreen extends ActivityBase {

    /**
     * Filled by createFragment from the intent; onCreate shows it as the first title text until
     * the web page reports its own title.
     */
    public String title;
    public BaseFragment fragment;
    public View titleBar;
    public ViewGroup container;
    public TextView titleNameView;

    /**
     * Returns null only for a null intent or from BookListDetailFragment.newInstance; the url path
     * falls back to WebFragment when FragmentFactory has no match. It also overwrites the title
     * field as a side effect.
     */
    private BaseFragment createFragment(Intent intent) {
        if (intent == null) {
            return null;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        title = intent.getStringExtra("BUNDLE_KEY_NOT_FULLSCREEN_TITLE");
        String bookListId = intent.getStringExtra("bookListId");
        if (!StringChecker.isEmpty(bookListId)) {
            //书单详情页
            return BookListDetailFragment.newInstance(bookListId);
        } else {
            String url = intent.getStringExtra("url");
            bundle.putString("url", url);
            bundle.putString("rightStr", intent.getStringExtra("rightStr"));
            // The url path always hides the right icon and passes rightStr through unchanged, even
            // when it is null.
            bundle.putBoolean("hideRightIcon", true);
            BaseFragment fragment = FragmentFactory.createNotFullScreenFragment(url, bundle);
            return fragment != null ? fragment : WebFragment.newInstance(bundle);
        }
    }


    /**
     * The top margin sets how far down the screen the panel starts. In multi-window mode it is a
     * fixed 100 dp; otherwise it is a quarter of the longer screen side, so 1080x2340 gives 2340 /
     * 4 = 585 px whichever way the device is held.
     */
    private void updateTitleMargin(boolean setLayout) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
        if (APP.isInMultiWindowMode) {
            lp.topMargin = Util.dipToPixel2(this, 100);
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int min = dm.widthPixels < dm.heightPixels ? dm.widthPixels : dm.heightPixels;
            lp.topMargin = (min == dm.widthPixels ? dm.heightPixels : dm.widthPixels) / 4;
        }
        // Edits the existing params in place. onCreate passes false because the first layout pass
        // has not run yet; a multi-window change passes true so the new margin is applied at once.
        if (setLayout) {
            titleBar.setLayoutParams(lp);
        }
    }

    /**
     * Must run before the fragment starts so that it reads these arguments. Only WebFragment with
     * existing arguments is changed: the title and pull options default to off unless the caller
     * set them, and needHandleImmersive is always forced off.
     */
    private void configureWebArguments() {
        if (fragment == null) {
            return;
        }
        if (fragment instanceof WebFragment) {
            Bundle arguments = fragment.getArguments();
            if (arguments != null) {
                if (!arguments.containsKey("isShowTitle")) {
                    arguments.putBoolean("isShowTitle", false);
                }
                if (!arguments.containsKey("isEnablePull")) {
                    arguments.putBoolean("isEnablePull", false);
                }
                arguments.putBoolean("needHandleImmersive", false);
            }
        }
    }

    private void bindWebViewEvents() {
        if (fragment == null) {
            return;
        }
        // Only WebFragment pages feed the title bar; every event except EVENT_TITLE is ignored.
        if (fragment instanceof WebFragment) {
            ((WebFragment) fragment).getWebView().init(new OnWebViewEventListener() {
                @Override
                public void onWebViewEvent(CustomWebView view, int what, Object msg) {
                    switch (what) {
                        // received page title
                        case CustomWebView.EVENT_TITLE:
                            String title = (String) msg;
                            // Empty titles and titles containing the host name are skipped, so the
                            // bar keeps its previous text instead of showing a bare address.
                            if (!TextUtils.isEmpty(title) && !title.contains("bookhost.example")) {
                                if (titleNameView != null) {
                                    titleNameView.setText(title);
                                }
                            }
                            break;
                    }
                }
            });
        }
    }

    @Override
    public boolean isEnableGuesture() {
        return false;
    }

    @Override
    public boolean isSupportTranslucentBar() {
        return true;
    }

    @Override
    public boolean isSupportNight() {
        return false;
    }

    @Override
    public void beforeOnCreate() {
        // A null fragment finishes the activity here.
        fragment = createFragment(getIntent());
        configureWebArguments();
        if (fragment == null) {
            finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // mControl gets the key first; the window sees it only when mControl is absent or does not
        // use it.
        if (mControl != null && mControl.dispathKey(event)) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void finish() {
        // Looks only at the bottom fragment, index 0. When it is a loaded book list, RESULT_OK
        // carries the favourite count as "collect" and the like count as "doLike"; otherwise no
        // result is set.
        if (getCoverFragmentManager().getFragmentByIndex(0) instanceof BookListDetailFragment) {
            BookListDetailFragment bookListDetailFragment = (BookListDetailFragment) getCoverFragmentManager().getFragmentByIndex(0);
            if (bookListDetailFragment != null && bookListDetailFragment.getBeanDetail() != null) {
                Intent intent = new Intent();
                intent.putExtra("collect", bookListDetailFragment.getBeanDetail().mFavNum);
                intent.putExtra("doLike", bookListDetailFragment.getBeanDetail().mLikeNum);
                setResult(RESULT_OK, intent);
            }
        }
        // Any Throwable from finishing or from the slide-out animation is logged rather than
        // thrown.
        try {
            super.finish();
            Util.overridePendingTransition(this, 0, R.anim.slide_out_bottom_500);
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handle = false;
        switch (msg.what) {
            // This message closes the panel; every other message goes to the base class.
            case 920009:
                finish();
                handle = true;
                break;
        }
        if (handle || super.handleMessage(msg)) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.not_fullscreen);
        // The transparent root lets the screen behind show through above the panel.
        findViewById(R.id.root_view).setBackgroundColor(getResources().getColor(R.color.transparent));
        titleBar = findViewById(R.id.rl_title);
        titleNameView = findViewById(R.id.rl_title_name);
        titleNameView.setText(title);
        container = findViewById(R.id.view_container);
        try {
            getCoverFragmentManager().startFragment(fragment, container);
        } catch (Exception e) {
            // A failure to start the fragment is passed to CrashHandler instead of being silently
            // dropped.
            CrashHandler.throwCustomCrash(e);
        }
        findViewById(R.id.rl_title_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs after the title bar lookup, which it needs.
        updateTitleMargin(false);
        bindWebViewEvents();
        // The window is pinned to the bottom and fills the screen, so the title margin alone sets
        // where the visible panel starts.
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(wlp);

        // Touches outside the panel do not close it; only the close button, back handling or
        // message 920009 do.
        setFinishOnTouchOutside(false);
    }

    @Override
    public void onCustomMultiWindowChanged(boolean paramBoolean) {
        super.onCustomMultiWindowChanged(paramBoolean);
        // Recomputes the margin for the new window size and applies it right away.
        updateTitleMargin(true);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        BaseFragment newFragment = createFragment(intent);
        // With no usable intent the current fragment stays in place.
        if (newFragment == null) {
            return;
        }
        fragment = newFragment;
        configureWebArguments();
        try {
            // The new fragment is pushed without a container argument, unlike in onCreate, and the
            // web title listener is not attached to it here.
            getCoverFragmentManager().startFragment(newFragment);
        } catch (Exception e) {
            CrashHandler.throwCustomCrash(e);
        }
    }
}
