package account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.vellelor.cata.zyts.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import testing.Backend;

/** The login screen (LoginFragment with its presenter and pages) against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = IreaderApplication.class)
public class LoginScreenTest {

    @Before
    public void setUp() {
        System.setProperty(URL.SERVER_URL_PROPERTY, StubServer.start());
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StubServer.stop();
        System.clearProperty(URL.SERVER_URL_PROPERTY);
    }

    @Test
    public void signsInWithPhoneAndSmsCode() throws Exception {
        String phone = "13900000077";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityContainer.class);
        intent.putExtra("url", "page://main/LoginFragment");
        ActivityContainer activity = Robolectric.buildActivity(ActivityContainer.class, intent).setup().get();
        // Taps closer than 200 ms to the last one (of any earlier test too) count as repeats.
        Field lastClick = Util.class.getDeclaredField("sLastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        // First page: agree to the terms, then "log in by phone".
        ((CheckBox) activity.findViewById(R.id.login_wx_privacy)).setChecked(true);
        activity.findViewById(R.id.login_wx_phone).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) activity.findViewById(R.id.login_pcode_phone)).setText(phone);
        activity.findViewById(R.id.login_pcode_send).performClick();
        Backend.idleUntil(() -> StubServer.smsCode(phone) != null);
        ((EditText) activity.findViewById(R.id.login_pcode_code)).setText(StubServer.smsCode(phone));
        ((CheckBox) activity.findViewById(R.id.login_pcode_privacy)).setChecked(true);
        activity.findViewById(R.id.login_pcode_submit).performClick();

        Backend.idleUntil(activity::isFinishing);
        assertEquals(phone, Account.getInstance().getUserToken());
    }
}
