/*
 * Runs the reading-preference step. It first shows a loading fragment, then waits for an OAID (a
 * device advertising identifier) or for a timeout. After that it starts the book-delivery request,
 * and 5000 ms later it swaps in the category fragment. When the user picks a category, the page
 * saves it through ReaderPreferenceManager and switches back to loading. Message 180 acts as a
 * load-timeout signal. The BookDetailLoader callbacks arm, re-arm or fire that signal.
 * handleMessage sends it to onLoadTimeout, and sends message 920020 from the fragment to
 * onPreferenceValue. onDestroy unregisters the OAID updater and removes both pending runnables so
 * nothing fires after the page is gone.
 */
package com.vellelor.iReader.ui.activity.SelectBook;

import preference.BookDetailLoader;
import preference.ReaderPreferenceManager;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.bookdialog.BookDeliveryManager;

import com.vellelor.cata.zyts.R;
import com.vellelor.iReader.ui.activity.toufang.TouFangLoadingFragment;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.LOG;

import app.crypto.StringChecker;

import app.shortcut.ZhuiduShortcutManager;

import support.OaidHelper;
import com.torbedor.iReader.app.AppStatsReporter;

import tracker.PageTracker;

public class SelectBookOldActivity extends ActivityBase implements BookDetailLoader {

    public static final String TAG = "TouFang.activity";
    public static final int OAID_WAIT_DELAY = 3150;
    public static final int OLD_PAGE_FLAG = 1190;

    public SelectCategoryOldFragment categoryFragment;
    public TouFangLoadingFragment loadingFragment;
    public FragmentManager fragmentManager;
    public FragmentTransaction fragmentTransaction;

    public boolean requestDone;
    public long oaidWaitStart;

    /**
     * Fires when the OAID arrives before the wait expires. It removes the pending delayed run and
     * runs the request right away, so the request does not run a second time. Example: an OAID at
     * 1200 ms runs the request then instead of at 3000 ms.
     */
    public OaidHelper.OaidListener oaidListener = new OaidHelper.OaidListener() {
        @Override
        public void onOaidValid(@NonNull String oaid) {
            LOG.D(TAG, "OnIdsAvalid -> oaid=" + oaid);
            if (netRequestRunnable != null) {
                LOG.D(TAG, "removeCallbacks -> netRequestRunnable");
                IreaderApplication.getInstance().getHandler().removeCallbacks(netRequestRunnable);
                netRequestRunnable.run();
            }
        }
    };

    /**
     * OAID 获取后或等待超时后执行
     */
    public final Runnable netRequestRunnable = new Runnable() {
        // Runs exactly once per page, either from the OAID callback or from the delayed post. It
        // clears the OAID updater first so a late OAID cannot start it again.
        @Override
        public void run() {
            LOG.D(TAG, "netRequestRunnable -> run");
            oaidListener = null;
            requestDone = false;
            DeviceInfor.setOAIdsUpdater(null);
            // Below Android 13 the request starts here. On Android 13 and later,
            // SelectCategoryOldFragment.onResume issues the same request instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                BookDeliveryManager.getInstance().requestWithDelay(1);
            }
            // The category page appears 5000 ms after the request starts. Example: with no OAID,
            // the request starts at 3000 ms and the category page appears at about 8000 ms.
            IreaderApplication.getInstance().getHandler().postDelayed(showCategoryRunnable, 5000);
        }
    };

    public final Runnable showCategoryRunnable = new Runnable() {
        @Override
        public void run() {
            requestDone = true;
            showCategoryFragment();
        }
    };

    @Override
    public void onBackPressed() {
        // Back is forwarded only while a cover fragment is on top. Otherwise it is swallowed, so
        // the user cannot back out of this step.
        if (getCoverFragmentManager().getTopFragment() != null) {
            getCoverFragmentManager().onBackPress();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_book);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().getDecorView().setBackgroundDrawable(null);
        initPage();
    }

    private void initPage() {
        // Registers this page as the BookDetailLoader before any request can start, so timeout and
        // close callbacks have a target.
        ReaderPreferenceManager.getInstance().setListener(this);
        // initFragmentsAndOaid must run before bindCategoryListener, because the listener is
        // attached to the categoryFragment created there.
        initFragmentsAndOaid();
        bindCategoryListener();
        BEvent.event("loading_new");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        oaidListener = null;
        DeviceInfor.setOAIdsUpdater(null);
        // Both runnables go through the application-wide handler, which outlives this activity.
        // They must be removed here or they would replace fragments on a destroyed activity.
        IreaderApplication.getInstance().getHandler().removeCallbacks(netRequestRunnable);
        IreaderApplication.getInstance().getHandler().removeCallbacks(showCategoryRunnable);
        ReaderPreferenceManager.getInstance().release();
    }

    @Override
    public boolean isEnableGuesture() {
        return false;
    }

    @Override
    public boolean isSupportStartShowAd() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        PageTracker.getInstance().endPage();
    }

    private void showLoadingFragment() {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, loadingFragment);
        // Commits can come from delayed runnables after the state is saved.
        // commitAllowingStateLoss avoids the IllegalStateException a plain commit would throw
        // then.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void showCategoryFragment() {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, categoryFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void setCurrAcvitity() {

    }

    @Override
    public void triggerTimeout() {
        // Clears any pending timeout before sending, so only one timeout is delivered and it goes
        // out immediately.
        getHandler().removeMessages(180);
        getHandler().sendEmptyMessage(180);
    }

    @Override
    public void closePage() {
        finish();
    }

    @Override
    public void showLoading() {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, loadingFragment);
        fragmentTransaction.commitAllowingStateLoss();
        // Arms the load timeout 3150 ms out. It does not clear an earlier pending timeout.
        getHandler().sendEmptyMessageDelayed(180, OAID_WAIT_DELAY);
    }

    @Override
    public void delayTimeout(long delay) {
        // Replaces any pending timeout with one that fires after the given delay.
        getHandler().removeMessages(180);
        getHandler().sendEmptyMessageDelayed(180, delay);
    }

    //初始化Fragment
    public void initFragmentsAndOaid() {
        categoryFragment = new SelectCategoryOldFragment();
        loadingFragment = new TouFangLoadingFragment();
        fragmentManager = getSupportFragmentManager();
        showLoadingFragment();
        // If an OAID is already known, the request runs synchronously, and the listener is dropped
        // because it will not be needed.
        if (!StringChecker.isEmpty(DeviceInfor.getOaid())) {
            LOG.D(TAG, "netRequestRunnable -> run");
            oaidListener = null;
            netRequestRunnable.run();
        } else {
            DeviceInfor.setOAIdsUpdater(oaidListener);
            // Otherwise the page waits up to 3150 - 150 = 3000 ms for the OAID before requesting
            // without it.
            IreaderApplication.getInstance().getHandler().postDelayed(netRequestRunnable, OAID_WAIT_DELAY - 150);
        }
    }

    @Override
    public void createShortcuts() {
        // 创建快捷方式
        ZhuiduShortcutManager.getInstance().createShortcuts(this, true);
    }

    public void bindCategoryListener() {
        //listener select category
        categoryFragment.setOnCategoryChosenListener(new SelectCategoryOldFragment.OnCategoryChosenListener() {

            @Override
            public void onCategoryChosen(int category) {
                // Goes back to the loading screen, stores the chosen category flag, and starts the
                // 3150 ms timeout for loading the results.
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, loadingFragment);
                fragmentTransaction.commitAllowingStateLoss();
                ReaderPreferenceManager.getInstance().saveCategory(category);
                SelectBookOldActivity.this.getHandler().sendEmptyMessageDelayed(180, OAID_WAIT_DELAY);
            }
        });
    }

    @Override
    public void finish() {
        // Records the current app version and reports it before the activity closes, on every path
        // that calls finish.
        SPHelper.getInstance().setString("iReader_version", Device.APP_UPDATE_VERSION);
        AppStatsReporter.report(2, Device.APP_UPDATE_VERSION);

        super.finish();

    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean consume = false;
        switch (msg.what) {
            case 180:
                ReaderPreferenceManager.getInstance().onLoadTimeout();
                consume = true;
                break;

            // obj is unboxed to an int, and a message without obj is consumed but ignored. The
            // fragment sends either a built category value or 31.
            case 920020:
                if (msg.obj != null) {
                    int c = (int) msg.obj;
                    ReaderPreferenceManager.getInstance().onPreferenceValue(c);
                }
                consume = true;
                break;
        }
        // Messages this page does not handle fall through to ActivityBase.
        return consume || super.handleMessage(msg);
    }


}
