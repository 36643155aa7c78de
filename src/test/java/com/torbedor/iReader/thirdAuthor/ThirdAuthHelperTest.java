/*
 * Collects every ThirdAuthHelper callback into a list so each test can count and inspect them. The
 * first test starts sign-ins in the bare test application and expects each one to fail at once.
 * The second hands SDK response objects to handleWeixinResponse and checks which ones it claims.
 */
package com.torbedor.iReader.thirdAuthor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * How a third-party sign-in ends when its app or SDK isn't there, and which WeChat answers are a
 * sign-in's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThirdAuthHelperTest {

    /**
     * Each entry holds platform, status, info and message in that order; the r[1] and r[2] checks
     * depend on that order.
     */
    private final List<Object[]> results = new ArrayList<>();
    private final AuthCallback callback = new AuthCallback() {
        @Override
        public void onAuthResult(String platform, int status, AuthInfo info, String msg) {
            results.add(new Object[]{platform, status, info, msg});
        }
    };

    @Test
    public void signInWithoutItsAppOrSdkFailsAtOnce() {
        ThirdAuthHelper.startAuthActivity(RuntimeEnvironment.getApplication(), "test", "qq", callback);
        ThirdAuthHelper.startAuthActivity(RuntimeEnvironment.getApplication(), "test", "weixin", callback);
        // Both failures arrive before startAuthActivity returns, so the count is 2 without any
        // looper idling.
        assertEquals(2, results.size());
        for (Object[] r : results) {
            assertEquals(ThirdAuthHelper.STATUS_ERROR, r[1]);
            assertNull(r[2]);
        }
        // The list keeps call order, so the second entry belongs to the weixin sign-in.
        assertEquals("weixin", results.get(1)[0]);
    }

    @Test
    public void onlySignInAnswersAreTakenAsSignIn() {
        // A share response is not a sign-in answer, so handleWeixinResponse returns false.
        assertFalse(ThirdAuthHelper.handleWeixinResponse(new SendMessageToWX.Resp()));
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "c0de";
        // no sign-in under way: taken, nobody told
        assertTrue(ThirdAuthHelper.handleWeixinResponse(resp));
        // No sign-in was started in this test, so the callback is never called.
        assertTrue(results.isEmpty());
    }
}
