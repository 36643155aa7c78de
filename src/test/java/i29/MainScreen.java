package i29;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.vellelor.cata.zyts.R;
import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;
import com.vellelor.iReader.ui.activity.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The app started as a user starts it: the launcher, the privacy dialog agreed, the main screen it opens. */
final class MainScreen {

    private MainScreen() {
    }

    static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static ActivityBookShelf start() throws Exception {
        ReflectionHelpers.setStaticField(SPHelper.class, "sInstance", null);
        PrivacyDialogHelper.agreedInMemory = false;
        PrivacyDialogHelper.setShouldShowPrivacy(true);
        Util.resetLastClickTime();                  // taps are rate-limited app-wide
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        idle(1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.Id_privacy_agree).performClick();
        for (int i = 0; i < 40 && !welcome.isFinishing(); i++) {
            idle(500);
            Thread.sleep(50);
        }
        return Robolectric.buildActivity(ActivityBookShelf.class, started(welcome, ActivityBookShelf.class)).setup().get();
    }

    /** The page of url, opened from activity through the app's router (ActivityContainer). */
    static ActivityContainer open(Activity activity, String url) {
        PluginRely.startActivityOrFragment(activity, url, null);
        return Robolectric.buildActivity(ActivityContainer.class, started(activity, ActivityContainer.class)).setup().get();
    }

    /** The next page started of type cls (the app starts others on its own, e.g. its recommendations). */
    static Intent started(Activity activity, Class<?> cls) {
        StringBuilder others = new StringBuilder();
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            if (cls.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
            others.append(' ').append(i.getComponent().getShortClassName());
        }
        throw new AssertionError(cls.getName() + " not started; started:" + others);
    }
}
