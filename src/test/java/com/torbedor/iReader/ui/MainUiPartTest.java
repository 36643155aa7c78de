package com.torbedor.iReader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.View.box.NightAnimateMainTabFrameLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppMode;
import com.torbedor.iReader.setting.ui.PreferenceSwitchWithTwoText;
import com.torbedor.iReader.tools.JsonUtil;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.torbedor.iReader.ui.fragment.DgConfigFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.ViewWrapper;
import com.torbedor.iReader.ui.presenter.DgConfigPresenter;
import com.torbedor.iReader.ui.view.widget.ItemLineView;
import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.account.UserAccountInfo;
import com.vellelor.cata.zyts.redpoint.RedPointChecker;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import p9.FragmentFactory;

/**
 * The main UI part: pages made from their addresses and shown in the page container, the
 * diagnostics' environment settings, the main tab frame, the mine page's rows and the helpers
 * they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainUiPartTest {

    @Before
    public void setUp() {
        // This runs before every test, so the pages, presenters and stored preferences below are
        // all used within this Robolectric application.
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
    }

    // ---- pages by address (FragmentFactory, ActivityContainer) ----

    @Test
    public void pageAddressMakesTheAppPageWithItsParameters() {
        Bundle extras = new Bundle();
        extras.putString("kept", "yes");
        // The query from=about is added to the arguments next to the extras' own key "kept", so
        // the fragment gets both.
        BaseFragment page = FragmentFactory.createFragment("page://main/DgConfigFragment?from=about", extras);
        assertTrue(page instanceof DgConfigFragment);
        assertEquals("about", page.getArguments().getString("from"));
        assertEquals("yes", page.getArguments().getString("kept"));
    }

    @Test
    public void addressesWithoutAPageMakeNone() {
        // Each of these yields null instead of throwing: null, empty, an unknown class, an empty
        // class name and a plugin address.
        assertNull(FragmentFactory.createFragment(null, null));
        assertNull(FragmentFactory.createFragment("", null));
        assertNull(FragmentFactory.createFragment("page://main/NoSuchFragment", null));
        assertNull(FragmentFactory.createFragment("page://main/", null));
        // plug-in code can't be loaded here
        assertNull(FragmentFactory.createFragment("plugin://pluginwebdiff_bookstore/BookStoreFragment", null));
    }

    @Test
    public void containerShowsThePageOfItsAddressUnderItsTitleBar() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityContainer.class);
        intent.putExtra("url", "page://main/DgConfigFragment");
        // setup() drives the activity through create, start and resume, so the page's views are
        // inflated and attached.
        ActivityController<ActivityContainer> controller = Robolectric.buildActivity(ActivityContainer.class, intent).setup();
        ActivityContainer activity = controller.get();
        assertFalse(activity.isFinishing());
        // dg_commit is found in the diagnostics page, so finding it shows that the fragment was
        // placed in the container.
        assertNotNull(activity.findViewById(R.id.dg_commit));
        // The title text is searched for in the whole decor view tree with containsText.
        assertTrue(containsText(activity.getWindow().getDecorView(), "DG环境配置"));
    }

    @Test
    public void containerClosesWhenNoPageMatches() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityContainer.class);
        intent.putExtra("url", "page://main/NoSuchFragment");
        // Only create() is run: the activity is already finishing once creation ends, because the
        // factory made no page.
        ActivityContainer activity = Robolectric.buildActivity(ActivityContainer.class, intent).create().get();
        assertTrue(activity.isFinishing());
    }

    // ---- diagnostics ----

    @Test
    public void environmentSettingsAreStoredAndReset() {
        DgConfigPresenter presenter = new DgConfigPresenter(new DgConfigFragment());
        // With switchMode 2 the host is kept. With 3, as formalEnvironmentKeepsNoCustomHost shows,
        // it is not.
        presenter.switchMode = 2;
        presenter.checkTopicType = AppMode.MODE_DEBUG;
        // The arguments are the channel number, the channel, the inner version and the host. They
        // come back below as channelNumber, channel, innerVersion and tipText.
        presenter.commitConfig("77", "321099", "9.9", "http://gray.example");
        // A new presenter reads the stored settings when it is constructed, so its fields show
        // what commitConfig saved.
        DgConfigPresenter reread = new DgConfigPresenter(new DgConfigFragment());
        assertEquals(2, reread.switchMode);
        assertEquals("77", reread.channelNumber);
        assertEquals("321099", reread.channel);
        assertEquals("9.9", reread.innerVersion);
        assertEquals("http://gray.example", reread.tipText);
        // checkTopicType is saved as the app mode under KEY_APP_MODE. The 0 is only the fallback
        // used when nothing is stored.
        assertEquals(AppMode.MODE_DEBUG, SPHelperTemp.getInstance().getInt(AppMode.KEY_APP_MODE, 0));

        // After a reset, a new presenter sees switchMode 3, an empty channel number and the formal
        // app mode.
        reread.resetConfig();
        DgConfigPresenter reset = new DgConfigPresenter(new DgConfigFragment());
        assertEquals(3, reset.switchMode);
        assertEquals("", reset.channelNumber);
        assertEquals(AppMode.MODE_FORMAL, SPHelperTemp.getInstance().getInt(AppMode.KEY_APP_MODE, 0));
    }

    @Test
    public void formalEnvironmentKeepsNoCustomHost() {
        DgConfigPresenter presenter = new DgConfigPresenter(new DgConfigFragment());
        presenter.switchMode = 3;
        presenter.commitConfig("", "", "", "http://gray.example");
        // Mode 3 is the formal environment, so the committed host must not come back as tipText.
        assertFalse("http://gray.example".equals(new DgConfigPresenter(new DgConfigFragment()).tipText));
    }

    // ---- main tabs ----

    @Test
    public void tabFrameHoldsTheTabsAndKeepsPagesClearOfThem() {
        NightAnimateMainTabFrameLayout frame = new NightAnimateMainTabFrameLayout(RuntimeEnvironment.getApplication());
        View first = new View(frame.getContext());
        View second = new View(frame.getContext());
        frame.addTab(first);
        frame.addTab(second);
        assertEquals(2, frame.getTabCount());
        // Tabs keep the order in which they were added, so index 1 is the second tab.
        assertSame(second, frame.getTabAt(1));

        View page = new View(frame.getContext());
        // A page added at index 0 with match-parent size gets a bottom margin equal to the tab bar
        // height, so the tabs do not cover it.
        frame.addView(page, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int barHeight = frame.getResources().getDimensionPixelSize(R.dimen.main_tab_height);
        assertEquals(barHeight, ((FrameLayout.LayoutParams) page.getLayoutParams()).bottomMargin);
        // The page stays at index 0, so it is drawn before, and under, the tab views.
        assertSame(page, frame.getChildAt(0));
    }

    @Test
    public void wrappedPageHasAFrameOfItsOwn() {
        View view = new View(RuntimeEnvironment.getApplication());
        // wrap puts the view into a new parent and returns that parent without attaching it
        // anywhere.
        View wrapped = ViewWrapper.wrap(view);
        assertNull(wrapped.getParent());
        assertSame(wrapped, view.getParent());
    }

    // ---- mine page ----

    @Test
    public void switchRowTogglesOnClickAndTellsItsListener() {
        ItemLineView row = new ItemLineView(RuntimeEnvironment.getApplication());
        final List<Object> events = new ArrayList<>();
        class Listener implements View.OnClickListener, ItemLineView.OnCheckedListener {
            @Override
            public void onClick(View v) {
                events.add("click");
            }

            @Override
            public void onCheckedChanged(View view, boolean isChecked) {
                events.add(isChecked);
            }
        }
        row.setListener(new Listener());
        row.performClick();
        // A row that is not yet a switch reports a click only to onClick, so exactly one event is
        // recorded.
        assertEquals(1, events.size());   // a plain row is only clicked

        // From here on the row behaves as a switch, starting unchecked.
        row.setChecked(false, true);
        // The click toggles the row. The listener hears the new state, true, before the click
        // itself.
        row.performClick();
        assertTrue(row.isChecked());
        assertEquals(Boolean.TRUE, events.get(1));
        assertEquals("click", events.get(2));
    }

    @Test
    public void accountInfoIsReadFromTheMineInfoBody() throws JSONException {
        JSONObject body = new JSONObject("{\"userInfo\":{\"nick\":\"读者\",\"level\":3},"
                + "\"balanceInfo\":{\"value\":\"120\",\"voucherCount\":2}}");
        // vipInfo is missing from the body, yet it is still an object whose value reads as an
        // empty string.
        UserAccountInfo info = UserAccountInfo.fromJson(body);
        assertEquals("读者", info.userInfo.nick);
        assertEquals(3, info.userInfo.level);
        assertEquals("120", info.balanceInfo.value);
        assertEquals(2, info.balanceInfo.voucherCount);
        assertEquals("", info.vipInfo.value);
    }

    @Test
    public void mineRedPointFollowsTheActivityFlag() {
        // hasRedPoint follows this stored flag each time it is called, so flipping the flag
        // changes the answer at once.
        SPHelperTemp.getInstance().setBoolean("sp_key_act_menu_red_point_config", false);
        assertFalse(RedPointChecker.hasRedPoint());
        SPHelperTemp.getInstance().setBoolean("sp_key_act_menu_red_point_config", true);
        assertTrue(RedPointChecker.hasRedPoint());
    }

    // ---- settings rows, answers ----

    static class ProbeSwitch extends PreferenceSwitchWithTwoText {
        ProbeSwitch() {
            super(RuntimeEnvironment.getApplication());
        }

        /**
         * Calls the preference's protected onClick, which runs its own click handling without any
         * view.
         */
        void click() {
            onClick();
        }
    }

    @Test
    public void notificationSwitchChangesOnlyWhenItsListenerAgrees() {
        ProbeSwitch pref = new ProbeSwitch();
        // A one-element array lets the anonymous listener read a value that the test changes
        // between clicks.
        final boolean[] allow = {false};
        pref.setSwitchListener(new PreferenceSwitchWithTwoText.SwitchListener() {
            @Override
            public boolean onSwitchChanged(Preference preference, boolean value) {
                return allow[0];
            }

            @Override
            public boolean checkSwitchAllowed(Preference preference, boolean isNewState) {
                return true;
            }
        });
        // checkSwitchAllowed says yes but onSwitchChanged refuses, so the click leaves the switch
        // off.
        pref.click();
        assertFalse(pref.isChecked());
        allow[0] = true;
        // Now the listener accepts, and the same click turns the switch on.
        pref.click();
        assertTrue(pref.isChecked());
    }

    @Test
    public void answerBodyIsReadAndFailuresThrow() throws JSONException {
        // For an answer with code 0, readJson returns only its body, as a JSON string.
        assertEquals("{\"list\":[]}", JsonUtil.readJson("{\"code\":0,\"msg\":\"ok\",\"body\":{\"list\":[]}}"));
        try {
            // An answer with a non-zero code and no body must throw JSONException.
            JsonUtil.readJson("{\"code\":40099,\"msg\":\"签名错误\"}");
            fail("a failed answer has no body");
        } catch (JSONException expected) {
        }
    }

    /**
     * Searches the view tree depth-first for a TextView whose text equals the string exactly.
     * contentEquals also works for styled CharSequence text.
     */
    private static boolean containsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (containsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
