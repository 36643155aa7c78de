package testing;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.vellelor.cata.zyts.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import stubserver.StubServer;

/**
 * A new user's start (MainScreen: launcher, privacy agreed) and the mine page's sign-in,
 * by phone and SMS code as account.AccountPagesTest types them.
 */
public final class MinePage {

    private MinePage() {
    }

    /** The main screen of a first install (no account that an earlier test signed in). */
    public static ActivityBookShelf start() throws Exception {
        MainScreen.noAccount();
        Account.getInstance().refreshAccount(RuntimeEnvironment.getApplication(), null);
        return MainScreen.start();
    }

    /** The main screen of a first install, its user signed in with phone from the mine page. */
    public static ActivityBookShelf signedIn(String phone) throws Exception {
        ActivityBookShelf main = start();
        signIn(openLoginScreen(main), phone);
        return main;
    }

    /** On the login screen: the phone page, phone's code submitted, until the screen closes and is gone. */
    public static void signIn(ActivityController<LoginActivity> screen, String phone) throws Exception {
        LoginActivity login = screen.get();
        ((CheckBox) login.findViewById(R.id.login_wx_privacy)).setChecked(true);
        login.findViewById(R.id.login_wx_phone).performClick();
        MainScreen.idle(100);
        submitCode(login, phone, null);
        Backend.idleUntil(login::isFinishing);
        screen.pause().stop().destroy();    // closed, as Android does: its receiver would take a later test's sign-in
    }

    /** The login screen that the mine tab's "点击登录" opens. */
    public static LoginActivity openLogin(ActivityBookShelf main) throws Exception {
        return openLoginScreen(main).get();
    }

    public static ActivityController<LoginActivity> openLoginScreen(ActivityBookShelf main) throws Exception {
        tap(main, "mine_button");
        tap(main, "点击登录");
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, MainScreen.started(main, LoginActivity.class)).setup();
        MainScreen.idle(1000);
        Util.resetLastClickTime();
        return login;
    }

    /** The mine tab opened until it shows the user's coins and vouchers ("50阅饼/2代金券"). */
    public static void showsCoins(ActivityBookShelf main, String coins) throws Exception {
        tap(main, "mine_button");
        Backend.idleUntil(() -> {
            MainScreen.idle(100);
            return ReaderBooks.findText(main.getWindow().getDecorView(), coins) != null;
        });
    }

    /** The mine page's account page, opened by a touch, its script having run action (e.g. changePhone). */
    public static ActivityContainer accountCommand(ActivityBookShelf main, String action) {
        MainScreen.touch(main.findViewById(R.id.me_list_item_account));
        ActivityContainer page = Robolectric.buildActivity(ActivityContainer.class, MainScreen.started(main, ActivityContainer.class)).setup().get();
        ShelfScreens.find(page.getWindow().getDecorView(), CustomWebView.class).getJavascriptAction()
                .do_command("{\"Action\":\"" + action + "\"}");
        MainScreen.idle(100);
        return page;
    }

    /** On a code page: asks a code for phone, types it (or code when given), agrees and submits. */
    public static void submitCode(Activity a, String phone, String code) throws Exception {
        ((EditText) a.findViewById(R.id.login_pcode_phone)).setText(phone);
        a.findViewById(R.id.login_pcode_send).performClick();
        Backend.idleUntil(() -> StubServer.smsCode(phone) != null);
        ((EditText) a.findViewById(R.id.login_pcode_code)).setText(code != null ? code : StubServer.smsCode(phone));
        ((CheckBox) a.findViewById(R.id.login_pcode_privacy)).setChecked(true);
        a.findViewById(R.id.login_pcode_submit).performClick();
    }

    /** The view under root that is shown with text (or has it as its description). */
    public static View shown(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View view = null;
        for (View v : found) {
            if (v.isShown()) {
                view = v;
            }
        }
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        return view;
    }

    /** A tap on the clickable view of main that shows text (or has it as its description). */
    public static void tap(Activity main, String text) {
        View view = shown(main.getWindow().getDecorView(), text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        MainScreen.idle(1000);
        Util.resetLastClickTime();
        view.performClick();
        MainScreen.idle(1000);
    }
}
