package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.K12RegisterManager;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.vellelor.cata.zyts.R;
import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;
import com.vellelor.iReader.ui.activity.SelectBook.CollectUserInfoActivity;
import com.vellelor.iReader.ui.activity.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;

/**
 * The app started as a user starts it: the launcher, the privacy dialog agreed, a new user's
 * preference page skipped, the main screen it opens.
 */
public final class MainScreen {

    private MainScreen() {
    }

    public static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger's tap at the middle of view's place on its window: the view drawn there gets it. */
    public static void touch(View view) {
        press(view, 0);
    }

    /** A finger held a second on view's place (past the long-press time), then lifted. */
    public static void hold(View view) {
        press(view, 1000);
    }

    private static void press(View view, int holdMs) {
        View root = view.getRootView();
        idle(1000);
        Util.resetLastClickTime();                  // taps are rate-limited app-wide
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        if (holdMs > 0) {
            idle(holdMs);
        }
        root.dispatchTouchEvent(MotionEvent.obtain(now, Math.max(now + 50, SystemClock.uptimeMillis()), MotionEvent.ACTION_UP, x, y, 0));
        idle(1000);
    }

    /** text typed on the soft keyboard: it goes to the focused view of activity's window, through its input connection. */
    public static void type(Activity activity, String text) {
        activity.getWindow().getCurrentFocus().onCreateInputConnection(new EditorInfo()).commitText(text, 1);
        idle(100);
    }

    /** A first install's account: none that an earlier test signed in (kept in a static and a backup file). */
    public static void noAccount() {
        ReflectionHelpers.setStaticField(SPHelper.class, "sInstance", null);
        new File(PATH.getBackupDir() + ReflectionHelpers.getStaticField(Account.class, "BACKUP_DB_NAME")).delete();
        ReflectionHelpers.setStaticField(Account.class, "instance", null);
        ReflectionHelpers.setStaticField(K12RegisterManager.class, "lastRequestTime", 0L);    // registers at once
    }

    public static ActivityBookShelf start() throws Exception {
        ReflectionHelpers.setStaticField(SPHelper.class, "sInstance", null);
        PrivacyDialogHelper.agreedInMemory = false;
        PrivacyDialogHelper.setShouldShowPrivacy(true);
        Util.resetLastClickTime();                  // taps are rate-limited app-wide
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).create().start().resume().visible();
        idle(1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.Id_privacy_agree).performClick();
        for (int i = 0; i < 60 && !welcome.get().isFinishing(); i++) {
            Intent next = shadowOf(welcome.get()).peekNextStartedActivity();
            if (next != null && CollectUserInfoActivity.class.getName().equals(next.getComponent().getClassName())) {
                shadowOf(welcome.get()).getNextStartedActivity();
                welcome.pause();                    // the preference page over the launcher, skipped
                Robolectric.buildActivity(CollectUserInfoActivity.class, next).setup().get()
                        .findViewById(R.id.collect_skip).performClick();
                welcome.resume();
            }
            idle(500);
            Thread.sleep(50);
        }
        return Robolectric.buildActivity(ActivityBookShelf.class, started(welcome.get(), ActivityBookShelf.class)).setup().get();
    }

    /** The page of url, opened from activity through the app's router (ActivityContainer). */
    public static ActivityContainer open(Activity activity, String url) {
        PluginRely.startActivityOrFragment(activity, url, null);
        return Robolectric.buildActivity(ActivityContainer.class, started(activity, ActivityContainer.class)).setup().get();
    }

    /**
     * The next page started of type cls (the app starts others on its own, e.g. its recommendations),
     * waiting up to ten seconds while a request that starts it is answered.
     */
    public static Intent started(Activity activity, Class<?> cls) {
        StringBuilder others = new StringBuilder();
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; LockSupport.parkNanos(20_000_000L)) {
            for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
                if (cls.getName().equals(i.getComponent().getClassName())) {
                    return i;
                }
                others.append(' ').append(i.getComponent().getShortClassName());
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError(cls.getName() + " not started; started:" + others);
    }
}
