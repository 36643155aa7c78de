package i35;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.K12RegisterManager;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.thirdplatform.push.CustomMessageDispatcher;
import com.torbedor.iReader.thirdplatform.push.PushConfigManager;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.eclipse.paho.mqttv5.client.MqttHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import norrevo.client.NorrevoEnv;
import stubserver.PushAliasApi;
import stubserver.StubServer;
import testing.Backend;
import testing.MainScreen;

/**
 * The app started on a Xiaomi phone: its push starts on Xiaomi push, and what the Xiaomi push
 * service answers (a broadcast to the app's receiver) registers it, binds the user's alias, or hands
 * over to the fallback channel.
 */
@RunWith(RobolectricTestRunner.class)
public class XiaomiPushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        System.setProperty(URL.SERVER_URL_PROPERTY, StubServer.start());
        // the process's statics that an earlier start (of another test) left
        ReflectionHelpers.setField(PushConfigManager.getInstance(), "context", null);
        NorrevoEnv.getInstance().setPushStatus(0);
        ShadowBuild.setManufacturer("Xiaomi");
        MainScreen.noAccount();                         // a new install's device account, registered anew
        ReflectionHelpers.setStaticField(K12RegisterManager.class, "lastRequestTime", 0L);
        Account.getInstance().refreshAccount(app, null);
        MainScreen.start();
        Backend.idleUntil(() -> !CustomMessageDispatcher.getAlias().isEmpty());       // the device's account
    }

    @After
    public void tearDown() {
        MqttHelper.Companion.close(true);
        StubServer.stop();
        System.clearProperty(URL.SERVER_URL_PROPERTY);
    }

    /** The Xiaomi push service's answer to a command, as it sends it to the app. */
    private void deliver(String command, long code, String argument) {
        Intent intent = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName());
        intent.putExtra(PushMessageReceiver.KEY_MESSAGE,
                new MiPushCommandMessage(command, code, Collections.singletonList(argument)));
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theRegistrationAndTheAliasResultBindTheUserOnXiaomiPush() throws Exception {
        PushConfigManager push = PushConfigManager.getInstance();
        assertEquals("xiaomi", push.getPlatformName());
        String user = CustomMessageDispatcher.getAlias();

        deliver(MiPushClient.COMMAND_REGISTER, 0, "mi-reg-7");
        Backend.idleUntil(() -> ("alias:" + user).equals(PushAliasApi.bindingOf(user, "xiaomi")));
        assertFalse(push.isAliasBound());              // the service has not confirmed the alias yet
        deliver(MiPushClient.COMMAND_SET_ALIAS, 0, user);
        Backend.idleUntil(push::isAliasBound);
    }

    @Test
    public void aFailedRegistrationHandsOverToTheFallbackChannel() {
        deliver(MiPushClient.COMMAND_REGISTER, 22022, null);
        assertEquals("youmeng", PushConfigManager.getInstance().getPlatformName());
    }
}
