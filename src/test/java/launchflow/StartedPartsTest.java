/*
 * Drives the app's start through MainScreen.start() against a stub backend started for each test,
 * and checks four things the start sets going: the socket push, the MQTT long connection, the ad
 * initialisers on a new user's first tab switch, and the voice-data download. setUp clears the
 * process-wide statics an earlier start left behind, so each test starts as a new install.
 * tearDown closes the MQTT client and the stub server and clears both address properties.
 * Asynchronous results are awaited with idleUntil, which advances the main looper and gives
 * background threads real time.
 */
package launchflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.ShelfScreens.find;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.View.box.NightAnimateMainTabFrameLayout;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.LaunchState;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.read.TtsNew.TtsHelper;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.read.history.ui.ReadHistoryFragment;
import com.torbedor.iReader.thirdplatform.push.NotificationChannels;
import com.torbedor.iReader.thirdplatform.push.PushConfigManager;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.torbedor.iReader.ui.activity.EventActivity;
import com.torbedor.norrevo.service.NorrevoService;

import org.eclipse.paho.mqttv5.client.IMqttInitConfig;
import org.eclipse.paho.mqttv5.client.MqttHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.ads.CsjAdInitializer;
import app.ads.GdtAdInitializer;
import norrevo.client.NorrevoClient;
import norrevo.client.NorrevoEnv;
import norrevo.client.SocketThreadManager;
import stubserver.MqttBroker;
import stubserver.PushGateway;
import stubserver.StubServer;
import testing.MainScreen;

/**
 * What the app's start sets going: the socket push and the long connection
 * (started with the app's push once the privacy consent is given), the ad SDKs left for the first
 * tab switch of a new user, and the voice-data download of the listening player.
 */
@RunWith(RobolectricTestRunner.class)
public class StartedPartsTest {

    /**
     * The Robolectric application; its shadow records the services and activities the app starts,
     * and it supplies the notification manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The stub server's address goes into the system property before anything starts, so the
        // app built afterwards reads it.
        System.setProperty(URL.SERVER_URL_PROPERTY, StubServer.start());
        ReflectionHelpers.setStaticField(SPHelper.class, "sInstance", null);
        // the process's statics that an earlier start (of another test) left
        ReflectionHelpers.setField(PushConfigManager.getInstance(), "context", null);
        NorrevoEnv.getInstance().setPushStatus(0);
        MqttHelper.Companion.close(true);                 // the long connection's client (its broker address)
        NorrevoClient.getInstance().resetDeviceId();      // a new install's: none yet
        // Both ad flags start false, so the ad test can only see them turn true through its tab
        // switch.
        CsjAdInitializer.initialized = false;
        GdtAdInitializer.initialized = false;
    }

    @After
    public void tearDown() {
        // Closed again so that a connection opened during a test does not outlive it. The MQTT URI
        // property is cleared as well because only theLongConnectionConnectsAndHearsItsTopic sets
        // it.
        MqttHelper.Companion.close(true);
        StubServer.stop();
        System.clearProperty(URL.SERVER_URL_PROPERTY);
        System.clearProperty(IMqttInitConfig.SERVER_URI_PROPERTY);
    }

    /**
     * Checks done before each step, so a condition already true costs no idling. Otherwise each
     * round advances the main looper 500 ms and sleeps 50 ms of real time for the socket and HTTP
     * threads. At most 300 rounds run (150 s of looper time, about 15 s of sleep) before "timed
     * out" fails.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
    }

    /**
     * Builds a push packet that opens url. Its expire window starts 60000 ms before now and ends
     * 3600000 ms after, so the message counts as current for the next hour whatever the clock
     * reads.
     */
    private static String packet(String url) {
        long now = System.currentTimeMillis();
        return "{\"action\":1,\"body\":{\"type\":1,\"data\":{\"url\":\"" + url + "\"}},"
                + "\"expire\":{\"start_time\":" + (now - 60000) + ",\"end_time\":" + (now + 3600000) + "}}";
    }

    @Test
    public void aPushedMessageIsAcknowledgedShownAndOpensThePageItNames() throws Exception {
        try {
            MainScreen.start();
            // The start may launch other services first; the loop pops the started-service queue
            // until it reaches the NorrevoService intent.
            Intent service = shadowOf(app).getNextStartedService();
            while (!service.getComponent().getClassName().equals(NorrevoService.class.getName())) {
                service = shadowOf(app).getNextStartedService();
            }
            // The service only runs once it is built and given a start command; the looper alone
            // does not do it.
            Robolectric.buildService(NorrevoService.class, service).create().startCommand(0, 1);
            // Waits for two things: the client has a device id, and the gateway sees that id
            // online. Pushing before both hold could reach no connected device.
            idleUntil(() -> !NorrevoClient.getInstance().getDeviceIdString().isEmpty()
                    && PushGateway.isOnline(Long.parseLong(NorrevoClient.getInstance().getDeviceIdString())));
            String device = NorrevoClient.getInstance().getDeviceIdString();
            String other;
            // A second device id is fetched from the stub server. It is never connected, so it
            // shows what the gateway keeps for a device that is offline.
            try (InputStream in = new java.net.URL(StubServer.baseUrl() + "/api/id/device").openStream()) {
                other = new org.json.JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getString("device_id");
            }

            // Three pushes: one addressed to the other device, one to this device, and one to "@",
            // which the assertions below treat as reaching every device.
            PushGateway.push(other, "别人的消息", packet("page://main/BookLibraryFragment"));
            PushGateway.push(device, "你的书更新了", packet("page://main/ReadHistoryFragment"));
            PushGateway.push("@", "公告", packet("page://main/ReadHistoryFragment"));
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Two notifications are expected (this device's message and the broadcast, not the
            // other device's). An empty kept list for this device shows that both were
            // acknowledged.
            idleUntil(() -> shadowOf(nm).getAllNotifications().size() == 2
                    && PushGateway.keptFor(Long.parseLong(device)).isEmpty());
            List<String> titles = new ArrayList<>();
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                titles.add(n.extras.getString(Notification.EXTRA_TITLE));
            }
            assertTrue(titles.toString(), titles.contains("你的书更新了") && titles.contains("公告"));
            // the other device, not connected, still holds its message and the broadcast
            assertEquals(2, PushGateway.keptFor(Long.parseLong(other)).size());

            // Both packets shown here name ReadHistoryFragment, so whichever notification comes
            // first, the tap leads to the same page.
            shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
            Intent tapped = shadowOf(app).getNextStartedActivity();
            assertEquals(EventActivity.class.getName(), tapped.getComponent().getClassName());
            EventActivity event = Robolectric.buildActivity(EventActivity.class, tapped).setup().get();
            // EventActivity only forwards: it finishes itself and starts the container that holds
            // the named page.
            assertTrue(event.isFinishing());
            ActivityContainer page = Robolectric.buildActivity(ActivityContainer.class,
                    shadowOf(event).getNextStartedActivity()).setup().get();
            assertTrue(page.getCoverFragmentManager().getTopFragment() instanceof ReadHistoryFragment);
        } finally {
            // Stops the client and its socket threads and clears the cached notification channel
            // even when an assertion fails, so later tests start without them.
            NorrevoClient.getInstance().stop();
            SocketThreadManager.getInstance().stopThreads(true);
            ReflectionHelpers.setStaticField(NotificationChannels.class, "activityChannel", null);
        }
    }

    @Test
    public void theLongConnectionConnectsAndHearsItsTopic() throws Exception {
        // Set before the start so that the long connection's client connects to the stub broker.
        System.setProperty(IMqttInitConfig.SERVER_URI_PROPERTY, StubServer.mqttUrl());
        MainScreen.start();
        // The topic is the package name followed by /global/dialog. A message published there is
        // stored raw under SP_MQTT_DIALOG_DATA.
        String topic = DeviceInfor.getApkPackageName() + "/global/dialog";
        MqttBroker.publish(topic, "{\"title\":\"活动\"}");
        idleUntil(() -> "{\"title\":\"活动\"}".equals(SPHelper.getInstance().getString("SP_MQTT_DIALOG_DATA", null)));
    }

    @Test
    public void aNewUsersFirstTabSwitchRunsTheAdInitialisersAndGoesOn() throws Exception {
        ActivityBookShelf shelf = MainScreen.start();
        assertTrue(LaunchState.sdkInitNeeded);
        assertFalse(CsjAdInitializer.initialized || GdtAdInitializer.initialized);
        // Picks a target tab different from the current one, so the click is a real switch. From
        // the shelf it goes to the store; from any other tab it goes to the shelf.
        int to = MainTabConfig.currentTabType == MainTabConfig.SHELF_TAB ? MainTabConfig.STORE_TAB : MainTabConfig.SHELF_TAB;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        find(shelf.getWindow().getDecorView(), NightAnimateMainTabFrameLayout.class).getTabAt(to).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After the switch both initialisers have run, the need flag is cleared, and the screen
        // stays open on the tab it switched to.
        assertTrue(CsjAdInitializer.initialized && GdtAdInitializer.initialized);
        assertFalse(LaunchState.sdkInitNeeded);
        assertEquals(to, MainTabConfig.currentTabType);
        assertFalse(shelf.isFinishing());
    }

    @Test
    public void theListeningPlayerStartsTheVoiceDataDownload() throws Exception {
        ActivityBookShelf shelf = MainScreen.start();
        // A listening session for a local txt file at chapter "第一章"; starting it opens the player
        // in an ActivityContainer started from the shelf.
        TTSSaveBean bean = TtsUtils.createTtsBean(0, "/sdcard/books/river.txt", null, 0, "第一章", false, null);
        TtsHelper.startTts(bean, true, false, null);
        ActivityContainer player = Robolectric.buildActivity(ActivityContainer.class,
                shadowOf(shelf).getNextStartedActivity()).setup().get();
        // there is no plug-in archive to fetch here: the download starts, then says it failed
        idleUntil(() -> "语音朗读插件下载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // The failed download leaves the player open; stopping the voice afterwards ends the
        // session the test began.
        assertFalse(player.isFinishing());
        TtsHelper.stop();
    }
}
