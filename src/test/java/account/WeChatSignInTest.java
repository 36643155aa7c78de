package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;
import testing.Backend;
import testing.MainScreen;
import testing.MinePage;
import testing.ServerTest;

/**
 * Signing in with WeChat from the login page: WeChat (installed, signed as its served SDK checks)
 * gets the app's request and answers, through its SDK, with a sign-in code that WeChat's server
 * (the backend replacement) handed out; the answer reaches the app's declared WXEntryActivity,
 * and the app signs in with the code.
 */
public class WeChatSignInTest extends ServerTest {

    /** WeChat's signing certificate, as the served SDK (WXApiImplComm) checks it. */
    private static String weChatCertificate() throws Exception {
        try (InputStream in = IWXAPI.class.getResourceAsStream("WXApiImplComm.class")) {
            Matcher m = Pattern.compile("308202eb[0-9a-f]+").matcher(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
            m.find();
            return m.group();
        }
    }

    /** WeChat installed on the device: the app. */
    private static Application installWeChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        weChat.signatures = new Signature[]{new Signature(weChatCertificate())};
        shadowOf(app.getPackageManager()).installPackage(weChat);
        return app;
    }

    @Test
    public void weChatsAnswerSignsTheUserIn() throws Exception {
        Application app = installWeChat();
        Intent intent = new Intent(app, ActivityContainer.class);
        intent.putExtra("url", "page://main/LoginFragment");
        ActivityContainer login = Robolectric.buildActivity(ActivityContainer.class, intent).setup().get();
        Util.resetLastClickTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((CheckBox) login.findViewById(R.id.login_wx_privacy)).setChecked(true);
        login.findViewById(R.id.login_wx_button).performClick();
        answer(app, "made-up-code");                                     // a code WeChat never gave
        Backend.idleUntil(() -> "授权失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        Util.resetLastClickTime();
        login.findViewById(R.id.login_wx_button).performClick();
        answer(app, StubServer.oauthCode("weixin", "wx-reader-1"));
        Backend.idleUntil(login::isFinishing);
        assertFalse(Account.getInstance().getUserName().isEmpty());
    }

    /**
     * Signed in with WeChat from the mine page: the result (it comes from the network) closes the
     * sign-in screen on the main thread, where LoginActivity.finish finishes the sign-in that
     * LoginLauncher keeps, then tells the app "action_login" (a second time: the close told it
     * first). Off the main thread it stopped at the first step.
     */
    @Test
    public void theSignInFromTheMinePageEndsOnTheMainThread() throws Exception {
        Application app = installWeChat();
        LoginActivity login = MinePage.openLogin(MinePage.start());
        ((CheckBox) login.findViewById(R.id.login_wx_privacy)).setChecked(true);
        login.findViewById(R.id.login_wx_button).performClick();
        answer(app, StubServer.oauthCode("weixin", "wx-reader-2"));
        Backend.idleUntil(login::isFinishing);
        MainScreen.idle(100);
        assertEquals(2, shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "action_login".equals(i.getAction()) && i.getBooleanExtra("isLogin", false)).count());
    }

    /** WeChat answers the app's sign-in request (the intent it got) through its SDK, with code. */
    private static void answer(Application app, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.state = new SendAuth.Req(shadowOf(app).getNextStartedActivity().getExtras()).state;
        resp.code = code;
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.targetPkgName = app.getPackageName();
        answer.bundle = new Bundle();
        resp.toBundle(answer.bundle);
        answer.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");   // WeChat's mark on its answers
        MMessageActV2.send(app, answer);
        Intent toApp = shadowOf(app).getNextStartedActivity();
        assertNotNull(app.getPackageManager().resolveActivity(toApp, 0));     // declared, so WeChat reaches it
        Robolectric.buildActivity(WXEntryActivity.class, toApp).setup();
    }
}
