/*
 * Exercises the app's ad start-up code under Robolectric with no ad SDK running: the privacy
 * switch that gates device data, the five initialisers' initialized flags, the reward video
 * preloader, and the run-once groups of TaskGroupManager. setUp attaches the application context
 * and resets every initialized flag, so each test starts with no initialiser marked as done
 * whatever the test order.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.config.FeatureSwitch;
import app.startup.TaskGroupManager;

/**
 * The ad initialisers through the ad SDK stand-ins (no SDK runs here, so no ad loads).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdInitializersTest {

    @Before
    public void setUp() {
        // APP needs the Robolectric application before SPHelper or any initialiser is used.
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        CsjAdInitializer.initialized = false;
        BaiduAdInitializer.initialized = false;
        GdtAdInitializer.initialized = false;
        QumengAdInitializer.initialized = false;
        HuaweiAdInitializer.initialized = false;
    }

    @Test
    public void deviceDataFollowsThePrivacyAgreement() {
        // FeatureSwitch.isEnabled follows the stored privacy-agreement flag: false after storing
        // false, true after storing true; buildConfig is then checked only for a non-null result.
        SPHelper.getInstance().setBoolean("user_agree_privacy_dialog", false);
        assertFalse(FeatureSwitch.isEnabled());
        SPHelper.getInstance().setBoolean("user_agree_privacy_dialog", true);
        assertTrue(FeatureSwitch.isEnabled());
        assertTrue(CsjAdInitializer.buildConfig(RuntimeEnvironment.getApplication()) != null);
    }

    @Test
    public void csjCountsAsInitialisedEvenWhenTheSdkFails() {
        try {
            // Before initSdk the manager call throws; the exact message is pinned so a change in
            // that path shows up here.
            CsjAdInitializer.getAdManager();
            fail("an uninitialised SDK gives no manager");
        } catch (RuntimeException expected) {
            assertEquals("TTAdSdk is not init, please check.", expected.getMessage());
        }
        // initSdk sets initialized even though getAdManager then returns null, so the flag alone
        // does not mean a manager exists.
        CsjAdInitializer.initSdk(RuntimeEnvironment.getApplication());
        assertTrue(CsjAdInitializer.initialized);
        // the stand-in SDK never starts, so there is no manager
        assertEquals(null, CsjAdInitializer.getAdManager());
    }

    @Test
    public void otherInitialisersRunOnce() {
        // Each init is called once; the assertions show only that each sets its own flag.
        BaiduAdInitializer.init(RuntimeEnvironment.getApplication());
        GdtAdInitializer.init(RuntimeEnvironment.getApplication());
        QumengAdInitializer.init(RuntimeEnvironment.getApplication());
        HuaweiAdInitializer.init(RuntimeEnvironment.getApplication());
        assertTrue(BaiduAdInitializer.initialized);
        assertTrue(GdtAdInitializer.initialized);
        assertTrue(QumengAdInitializer.initialized);
        assertTrue(HuaweiAdInitializer.initialized);
    }

    @Test
    public void preloadGoesThroughTheAdProxyWithoutAnAd() {
        // Both preload forms are called to show they return without error when no ad is available;
        // the last check shows getInstance hands back one shared object.
        RewardVideoPreloader.getInstance().preloadRewardVideo("fee_page");
        RewardVideoPreloader.getInstance().preloadRewardVideoWithCode("fee_page", "code-1");
        assertTrue(RewardVideoPreloader.getInstance() == RewardVideoPreloader.getInstance());
    }

    @Test
    public void taskGroupRunsItsTasksOnce() {
        final List<String> ran = new ArrayList<>();
        TaskGroupManager.getInstance().addTask("test_group", new Runnable() {
            @Override
            public void run() {
                ran.add("a");
            }
        });
        // The second runGroup adds no run: a group's tasks execute once, so the list holds one
        // entry.
        TaskGroupManager.getInstance().runGroup("test_group");
        TaskGroupManager.getInstance().runGroup("test_group");
        assertEquals(1, ran.size());
        // added after the group ran: runs at once
        TaskGroupManager.getInstance().addTask("test_group", new Runnable() {
            @Override
            public void run() {
                ran.add("b");
            }
        });
        // Once the group has run, addTask executes the new task immediately instead of waiting for
        // another runGroup, which brings the count to 2.
        assertEquals(2, ran.size());
    }
}
