/*
 * Signs in by phone and SMS code on the login page, hosted in an ActivityContainer opened through
 * its "url" extra. Each step waits on the main looper or on the stub server. The test passes when
 * the container finishes and the account's user token equals the phone.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.vellelor.cata.zyts.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import testing.Backend;
import testing.ServerTest;

/** The login screen (LoginFragment with its presenter and pages) against the backend replacement. */
public class LoginScreenTest extends ServerTest {

    @Test
    public void signsInWithPhoneAndSmsCode() throws Exception {
        String phone = "13900000077";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityContainer.class);
        intent.putExtra("url", "page://main/LoginFragment");
        ActivityContainer activity = Robolectric.buildActivity(ActivityContainer.class, intent).setup().get();
        // Taps closer than 200 ms to the last one (of any earlier test too) count as repeats.
        Field lastClick = Util.class.getDeclaredField("sLastClickTime");
        lastClick.setAccessible(true);
        // The field is static, so the null receiver sets it for the class, and zero means no
        // earlier tap counts as recent.
        lastClick.setLong(null, 0L);
        // The one-second idle runs start-up work the fragment and its presenter post to the main
        // looper.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        // First page: agree to the terms, then "log in by phone".
        ((CheckBox) activity.findViewById(R.id.login_wx_privacy)).setChecked(true);
        // Idling after the click runs the posted page switch, so the phone page is shown before
        // its fields are filled.
        activity.findViewById(R.id.login_wx_phone).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) activity.findViewById(R.id.login_pcode_phone)).setText(phone);
        activity.findViewById(R.id.login_pcode_send).performClick();
        // Waits until the stub server has made a code for this phone, so the code read next is not
        // null.
        Backend.idleUntil(() -> StubServer.smsCode(phone) != null);
        ((EditText) activity.findViewById(R.id.login_pcode_code)).setText(StubServer.smsCode(phone));
        ((CheckBox) activity.findViewById(R.id.login_pcode_privacy)).setChecked(true);
        activity.findViewById(R.id.login_pcode_submit).performClick();

        // Finishing marks the end of sign-in, and the token check ties that result to this phone.
        Backend.idleUntil(activity::isFinishing);
        assertEquals(phone, Account.getInstance().getUserToken());
    }
}
