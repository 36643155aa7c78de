/*
 * Runs the account screens: it inflates one layout into a shared ViewStub, and which layout
 * depends on the mode. The login mode is a three-page pager, the phone bind or identify mode a
 * single code view, and the change-password mode a two-page pager. Child views report submissions
 * through callback fields, and the fragment forwards them to LoginPresenter, which onAttach
 * creates before any view exists. A login first passes a privilege-loss confirmation (a merge
 * dialog for tourists), then a privacy-consent dialog. After a confirm or a consent,
 * onTypeSelected resubmits the same LoginType. Each mode inflates the same stub, which inflates
 * only once, so one fragment view sets up a single mode.
 */
package com.torbedor.iReader.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.privilege.TtsGiftManager;
import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.LauncherForType;
import com.torbedor.iReader.account.Login.model.LoginStatsModel;
import com.torbedor.iReader.account.Login.ui.LoginView;
import com.torbedor.iReader.account.Login.ui.LoginViewChangePwdByPwd;
import com.torbedor.iReader.account.Login.ui.LoginViewDefaultWX;
import com.torbedor.iReader.account.Login.ui.LoginViewPassword;
import com.torbedor.iReader.account.Login.ui.LoginViewPcode;
import com.torbedor.iReader.account.Login.ui.MultiPlatformLogin;
import com.torbedor.iReader.account.Login.ui.LoginCallback;
import com.torbedor.iReader.account.Login.ui.PasswordCallback;
import com.torbedor.iReader.account.Login.ui.PcodeCallback;
import com.torbedor.iReader.account.Login.ui.PcodeInputCallback;
import com.torbedor.iReader.account.Login.ui.PlatformLoginCallback;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynPluginLauncher;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.ClipboardHelper;
import com.torbedor.iReader.ui.extension.view.ZYViewPager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.LoginPresenter;
import com.torbedor.iReader.ui.view.TipDialogView;
import com.torbedor.iReader.ui.view.ButtonClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.util.ArrayList;

public class LoginFragment extends BaseFragment<LoginPresenter> {
    private View              rootView;
    private ZYViewPager       contentPager;
    private LoginViewPcode    pcodeView;
    private MultiPlatformLogin multiPlatformLogin;
    private LoginViewDefaultWX wxLoginView;
    private LoginViewPassword passwordView;

    private LoginViewChangePwdByPwd changePwdView;
    private TextView          newDeviceTip, newDeviceVerifyTip, phoneLostView;

    /**
     * Page index last requested through setCurrentPage. onPageSelected never writes it, and the
     * pager has swiping turned off, so it matches the pager only while every page change goes
     * through setCurrentPage.
     */
    private int               currentPage;
    /**
     * Read by enableGesture. It starts false and only the safe-bind and safe-identify setups turn
     * it on.
     */
    private boolean           gestureEnabled = false;
    /**
     * These three constants are positions in the login-mode pager built by initLoginViews. The
     * change-password pager uses the same indices for different views.
     */
    public static final int   PAGE_LOGIN     = 0;
    public static final int PAGE_PHONE = 1;
    public static final int PAGE_PASSWORD = 2;

    // Set once the user has confirmed the login, so the confirm dialog is not shown again
    private boolean skipConfirm = false;


    /**
     * Returns a fragment with no arguments when bundle is null. Otherwise it copies the bundle's
     * mappings into a fresh Bundle, so keys the caller adds to its own bundle later do not reach
     * the fragment.
     */
    public static LoginFragment newInstance(Bundle bundle) {

        LoginFragment fragment = new LoginFragment();
        if (bundle != null) {
            Bundle b = new Bundle();
            b.putAll(bundle);
            fragment.setArguments(b);
        }
        return fragment;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent, so the layout's root layout params are not applied here; the
        // view is returned and the fragment system attaches it.
        rootView = inflater.inflate(R.layout.account_main, null);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The presenter is created on attach, before onCreateView, because every child view and
        // callback set up later reads mPresenter.
        setPresenter(new LoginPresenter(this));
    }

    @Override
    protected String getFragmentTitle() {
        return APP.getString(R.string.login_fragment_title);
    }

    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.login_fragment_title);
    }

    @Override
    protected boolean enableGesture() {
        return gestureEnabled;
    }

    @Override
    public boolean onBackPress() {
        return mPresenter.onBackPress();
    }

    @Override
    public void onNavigationClick(View v) {
        mPresenter.onNavigationClick();
    }

    @Override
    public void onResume() {
        // Both page labels are assigned before super.onResume, so any use of them during the base
        // class's resume sees the login-page values.
        mPageType = "登录页面";
        mPage = "登录页面";
        super.onResume();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Restores the page saved under "index" by onSaveInstanceState. It does nothing when the
        // pager has not been built yet at this point.
        if (savedInstanceState != null && contentPager != null) {
            contentPager.setCurrentItem(savedInstanceState.getInt("index"), false);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the visible pager position under the key that onViewStateRestored reads back.
        if (contentPager != null)
            outState.putInt("index", contentPager.getCurrentItem());
    }

    /**
     * Shared by the multi-platform row and the default platform view. Each tap records the type on
     * the presenter and then goes through doLogin's confirm and privacy gates.
     */
    private PlatformLoginCallback platformCallback = new PlatformLoginCallback() {
        @Override
        public void onPlatformLogin(LoginType type) {
            // A tap that Util.inQuickClick(200) reports as too soon after the last one is dropped,
            // so one quick double tap cannot start two logins.
            if (Util.inQuickClick(200)) {
                return;
            }
            mPresenter.setLoginType(type);
            doLogin(type);
        }
    };

    /**
     * Builds login mode. It hides the toolbar and divider, inflates the login layout into the
     * stub, creates the three page views in code, wires them to the presenter and callbacks, and
     * then picks the first page from forType.
     */
    public void initLoginViews(LauncherForType forType) {
        mToolbar.setVisibility(View.GONE);
        rootView.findViewById(R.id.divider).setVisibility(View.GONE);
        mToolbar.setTitle(R.string.login_title);
        ViewStub stub = rootView.findViewById(R.id.account_stub);
        stub.setLayoutResource(R.layout.account_main_login);
        stub.inflate();
        stub.requestFocus();
        ArrayList<View> views = new ArrayList<>();
        multiPlatformLogin = rootView.findViewById(R.id.login_multi_platform);
        // The multi-platform row depends on the presenter's launcher type, while the branch
        // further down checks the forType argument. The two agree only when the presenter was
        // given the same type.
        if (mPresenter.getLauncherForType() == LauncherForType.LoginByPhone) {
            multiPlatformLogin.setVisibility(View.VISIBLE);
            multiPlatformLogin.setCurrentType(LoginType.ThirdPlatformWeixin);
            multiPlatformLogin.setPlatformLoginCallback(platformCallback);
        } else {
            multiPlatformLogin.setVisibility(View.GONE);
        }

        pcodeView = new LoginViewPcode(APP.getAppContext());
        pcodeView.setPresenter(mPresenter);
        pcodeView.setLoginCallback(loginCallback);
        pcodeView.setPcodeInputCallback(pcodeInputCallback);
        pcodeView.setFragment(this);
        wxLoginView = new LoginViewDefaultWX(APP.getAppContext());
        wxLoginView.setPresenter(mPresenter);
        wxLoginView.setPlatformLoginCallback(platformCallback);
        wxLoginView.setLoginTips(mPresenter.getLoginTip(), mPresenter.getLoginSubTip());
        // In immersive mode the platform view is padded by the status-bar height so its content
        // starts below the status bar.
        if (getIsImmersive()) {
            wxLoginView.setTopPadding(PluginRely.getStatusBarHeight());
        } else {
            wxLoginView.setTopPadding(0);
        }
        passwordView = new LoginViewPassword(APP.getAppContext());
        passwordView.setPresenter(mPresenter);
        passwordView.setLoginCallback(loginCallback);
        // The page order must match the constants: index 0 (PAGE_LOGIN) is the WeChat view,
        // index 1 (PAGE_PHONE) the code view and index 2 (PAGE_PASSWORD) the password view.
        views.add(wxLoginView);
        views.add(pcodeView);
        views.add(passwordView);
        contentPager = rootView.findViewById(R.id.login_content);
        // Swiping is off, so pages change only through setCurrentPage and the show* methods.
        contentPager.setCanScroll(false);
        contentPager.setAdapter(new LoginPagerAdapter(views));
        contentPager.setOnPageChangeListener(new PageChangeListener(true));
        // LoginByPhone and any type other than LoginByWx both land on page 0. The only difference
        // is that the other types also reset the code view first through showPcodeLogin.
        if (forType == LauncherForType.LoginByPhone) {
            showLoginPage();
        } else if (forType == LauncherForType.LoginByWx) {
            // The Weixin login is posted 50 ms later, so it runs after this setup has returned and
            // the pager is attached, not in the middle of building it.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doLogin(LoginType.ThirdPlatformWeixin);
                }
            }, 50);
       } else {
            showPcodeLogin();
        }
        LoginStatsModel.setState(0);
    }


    /**
     * Serves a fixed list of already-built views. instantiateItem adds the same View object each
     * time and isViewFromObject compares by identity, so each page keeps its state when it is
     * removed and added again.
     */
    private class LoginPagerAdapter extends PagerAdapter {
        private ArrayList<View> views;

        public LoginPagerAdapter(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page's view only when the position is inside the list. Any larger index
            // is ignored.
            if (position < views.size()) {
                container.removeView(views.get(position));
            }
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        /**
         * Returns null when the list is null or the position is past its end. Callers such as
         * refreshCurrentPage rely on this to skip missing pages.
         */
        public View getViewAt(int position) {
            if (views != null && position < views.size()) {
                return views.get(position);
            }
            return null;
        }
    }


    /**
     * Sets up phone binding in place of the login pager, because it inflates the same stub that
     * initLoginViews uses. It also turns on the back gesture.
     */
    public void showSafeBindView() {
        initPhoneBindViews();
        newDeviceTip.setVisibility(View.VISIBLE);
        newDeviceVerifyTip.setVisibility(View.VISIBLE);
        newDeviceVerifyTip.setText(getResources().getString(R.string.account_safe_bind_tip));
        gestureEnabled = true;

        // Logs a show event for this screen each time it is set up.
        EventMapData data = new EventMapData();
        data.page_type = "account_phone";
        data.page_name = "手机号校验账号";
        data.cli_res_type = "show";
        Util.showEvent(data);
    }


    /**
     * A null or empty phone becomes an empty string. The field is then locked, so the code can
     * only be requested for the given number.
     */
    public void showSafeIdentifyView(String phone) {
        initPhoneBindViews();
        mToolbar.setTitle(getResources().getString(R.string.account_phone_identify));
        pcodeView.setPhone(TextUtils.isEmpty(phone) ? "" : phone);
        pcodeView.setPhoneEditable(false);
        gestureEnabled = true;
        newDeviceTip.setVisibility(View.VISIBLE);
        newDeviceVerifyTip.setVisibility(View.VISIBLE);
        newDeviceVerifyTip.setText(getResources().getString(R.string.account_safe_identify_tip));
        // The lost-phone link appears only in identify mode and hands the case to the presenter.
        phoneLostView.setVisibility(View.VISIBLE);
        phoneLostView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onPhoneLost();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        EventMapData data = new EventMapData();
        data.page_type = "account_code";
        data.page_name = "验证码校验账号";
        data.cli_res_type = "show";
        Util.showEvent(data);
    }

    /**
     * Here the code view comes from the inflated bind layout and replaces any view built in code.
     * Only BIND_PHONE and CHANGE_PHONE_NEW set a login type; any other launcher type keeps the
     * view's own default.
     */
    public void initPhoneBindViews() {
        mToolbar.setTitle(getResources().getString(R.string.account_phone_bind));
        ViewStub stub = rootView.findViewById(R.id.account_stub);
        stub.setLayoutResource(R.layout.account_main_bindphone);
        stub.inflate();
        pcodeView = rootView.findViewById(R.id.login_pcode);
        pcodeView.setPresenter(mPresenter);
        pcodeView.setLoginCallback(loginCallback);
        pcodeView.setPcodeInputCallback(pcodeInputCallback);
        pcodeView.setButtonText(getResources().getString(R.string.btn_ok));
        if (mPresenter.getLauncherForType() == LauncherForType.BIND_PHONE) {
            pcodeView.setLoginType(LoginType.BundPhone);
        } else if (mPresenter.getLauncherForType() == LauncherForType.CHANGE_PHONE_NEW) {
            pcodeView.setLoginType(LoginType.ChangePhoneNew);
        }

        // These three tip views exist only after this layout is inflated. showSafeBindView and
        // showSafeIdentifyView therefore call this method before touching them.
        newDeviceTip = rootView.findViewById(R.id.login_new_divice_tip);
        newDeviceVerifyTip = rootView.findViewById(R.id.login_new_divice_verify_tip);
        phoneLostView = rootView.findViewById(R.id.login_phone_lost);
    }

    public void clearPcodeInput() {
        pcodeView.clearInput(0);
    }

    public void setPcodeState(boolean title, boolean resend, String tip) {
        pcodeView.setPcodeState(title, resend, tip);
    }

    /**
     * Handles submits from the code and password views. When skipConfirm is false and
     * shouldShowLoginConfirm is true, the confirmation is shown and the request stops here.
     * Otherwise the type is recorded, and the presenter login runs only when privacy consent is
     * already given.
     */
    private LoginCallback loginCallback = new LoginCallback() {
        @Override
        public void onLogin(LoginType type, String user, String password) {
            if (!skipConfirm && shouldShowLoginConfirm()) {
                skipConfirm = false;
                confirmLogin(type);
            } else {
                mPresenter.setLoginType(type);
                if (checkLoginAllowed(type)) {
                    // Without consent, checkLoginAllowed has already opened the privacy dialog,
                    // and its agree button resubmits through onTypeSelected. The fourth argument
                    // is always empty from this path.
                    mPresenter.login(type, user, password, "");
                }
            }
        }
    };
    private PcodeCallback pcodeCallback = new PcodeCallback() {
        @Override
        public void onAction() {
            mPresenter.onPcodeAction();
        }
    };
    /**
     * Forwards code requests from the code view, with its phone and int argument, unchanged to the
     * presenter.
     */
    private PcodeInputCallback pcodeInputCallback = new PcodeInputCallback() {
        @Override
        public void onPcodeRequest(String phone, int pcode) {
            mPresenter.requestPcode(phone, pcode);
        }
    };

    /**
     * True only while TtsGiftManager reports an available privilege and the user is not logged in.
     * For example, a logged-in user never sees the confirmation. The debug log reads the same two
     * values but does not change the result.
     */
    public boolean shouldShowLoginConfirm() {
        if (PluginRely.isDebuggable())
            LOG.D("login_show_confirm", "是否有特权："
                                    + TtsGiftManager.getInstance().isPrivilegeAvailable(false)
                                    + "--当前是否已经登录："
                                    + PluginRely.isLoginSuccess());
        return TtsGiftManager.getInstance().isPrivilegeAvailable(false) && !PluginRely.isLoginSuccess();
    }

    /**
     * Tourists get the merge-account dialog. Everyone else gets the activity's base content
     * dialog, whose listener is registered before the dialog is shown. The host activity must be
     * an ActivityBase, because getActivity is cast to it.
     */
    public void confirmLogin(final LoginType type) {
        if (PluginRely.isDebuggable())
            LOG.D("login_show_confirm", "是否游客：" + MineRely.isTourist());
        if (MineRely.isTourist()) {
            showMergeAccountDialog(type);
        } else {
            ((ActivityBase) getActivity()).setDialogEventListener(new IDefaultFooterListener() {
                @Override
                public void onEvent(int event, Object extra) {
                    // Only event code 11 goes on to loginAfterConfirm. Any other event closes the
                    // dialog with no login.
                    boolean isOk = event == 11;
                    if (isOk) {
                        loginAfterConfirm(type);
                    }
                }
            }, null);
            ((ActivityBase) getActivity()).getAlertDialogController()
                    .showBaseContentDialog(getActivity(), "登录提醒", "登录后特权有丢失风险，有问题请联系客服", "取消", "登录", true, true, false);
        }
    }

    /**
     * skipConfirm stays true for the rest of this fragment's life, so every later login skips the
     * confirm dialog. The login is then resubmitted as onTypeSelected does after the privacy dialog.
     */
    public void loginAfterConfirm(LoginType type) {
        skipConfirm = true;
        onTypeSelected(type);
    }

    /**
     * The Weixin auto-login, the platform taps and onTypeSelected's other types all come through
     * here. LoginType.PlatformPhone skips the privacy check, while every other type must pass
     * checkLoginAllowed before platformLogin.
     */
    private void doLogin(LoginType type) {
        if (!skipConfirm && shouldShowLoginConfirm()) {
            skipConfirm = false;
            confirmLogin(type);
        } else if (type == LoginType.PlatformPhone) {
            mPresenter.platformLogin(type);
        } else {
            if (checkLoginAllowed(type)) {
                mPresenter.platformLogin(type);
            }
        }
    }

    // Shows the privacy dialog if the user has not agreed to the privacy terms yet
    private boolean checkLoginAllowed(LoginType type) {
        if (mPresenter != null && mPresenter.isPrivacyChecked()) {
            return true;
        }
        showPrivacyDialog(type);
        return false;
    }

    public void setPasswordPhone(String phone) {
        if (passwordView != null) {
            passwordView.setPhone(phone);
        }
    }

    /**
     * Used only by the change-password view. It passes the user and the new password straight to
     * the presenter.
     */
    private PasswordCallback passwordCallback = new PasswordCallback() {
        @Override
        public void onChangePassword(String user, String pwd) {
            mPresenter.changePassword(user, pwd);
        }
    };

    /**
     * Change-password mode: page 0 is a code view in change-password mode and page 1 is the
     * old/new password view. The listener is built with isLoginMode false, so page selection here
     * changes neither the title nor the privacy state.
     */
    public void showChangePassword(String phone) {
        mToolbar.setTitle("修改密码");
        ViewStub stub = rootView.findViewById(R.id.account_stub);
        stub.setLayoutResource(R.layout.account_main_changepwd);
        stub.inflate();
        stub.requestFocus();
        pcodeView = new LoginViewPcode(getActivity());
        changePwdView = new LoginViewChangePwdByPwd(getActivity());
        contentPager = rootView.findViewById(R.id.login_content);
        contentPager.setCanScroll(false);
        ArrayList<View> views = new ArrayList<View>();
        views.add(pcodeView);
        views.add(changePwdView);
        contentPager.setAdapter(new LoginPagerAdapter(views));
        pcodeView.setPhone(phone);
        pcodeView.setChangePwdMode();
        pcodeView.setPresenter(mPresenter);
        pcodeView.setLoginCallback(loginCallback);
        pcodeView.setPcodeInputCallback(pcodeInputCallback);
        changePwdView.setChangeListener(passwordCallback);
        contentPager.setOnPageChangeListener(new PageChangeListener(false));

    }

    public void showLoginPage() {
        setCurrentPage(PAGE_LOGIN);
    }

    /**
     * Clears the code view and then shows page 0. pcodeView must already exist, so initLoginViews
     * or a bind setup has to run first.
     */
    public void showPcodeLogin() {
        pcodeView.resetView();
        setCurrentPage(PAGE_LOGIN);
    }

    /**
     * Needs the multi-platform row from initLoginViews. In any other mode that field is null.
     */
    public void showPhoneLogin() {
        multiPlatformLogin.setCurrentType(LoginType.Phone);
        setCurrentPage(PAGE_PHONE);
    }

    public void showPasswordLogin() {
        setCurrentPage(PAGE_PASSWORD);
    }

    /** Change-password mode: the code was right, the old/new password page comes next. */
    public void showChangePwdByPwd() {
        setCurrentPage(1);
    }

    public boolean isPhonePage() {
        return currentPage == PAGE_PHONE;
    }

    public boolean isLoginPage() {
        return currentPage == PAGE_LOGIN;
    }

    /**
     * Pushes the consent state to the platform and code views. The password view is not updated
     * here.
     */
    public void setInputEnabled(boolean enable) {
        if (wxLoginView != null) {
            wxLoginView.setPrivacyChecked(enable);
        }
        if (pcodeView != null) {
            pcodeView.setPrivacyChecked(enable);
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * The index is stored even when no pager exists yet, so isPhonePage and isLoginPage report the
     * requested page from then on.
     */
    public void setCurrentPage(int index) {
        currentPage = index;
        if (contentPager != null) {
            contentPager.setCurrentItem(index);
        }
    }


    /**
     * Offered to tourists in place of the generic confirmation. Disagree only closes the dialog.
     * Agree closes it and goes on through loginAfterConfirm, setting skipConfirm.
     */
    public void showMergeAccountDialog(final LoginType type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        final TipDialogView tipDialogView = new TipDialogView(APP.getAppContext());
        tipDialogView.setTexts("", "不同意", "同意并登录");
        setMergeRuleSpan(APP.getString(R.string.login_merge_account_privilege_rule), tipDialogView.getContentView());
        builder.setView(tipDialogView);
        final AlertDialog dialog = builder.create();
        tipDialogView.setButtonClickListener(new ButtonClickListener() {
            @Override
            public void onClickClose(View v) {

            }

            @Override
            public void onClickLeftBtn(View v) {
                if (Util.inQuickClick()) {
                    return;
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onClickRightBtn(View v) {
                if (Util.inQuickClick()) {
                    return;
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                loginAfterConfirm(type);
            }

        });
        showDialog(dialog);
    }

    /**
     * The resource text must contain both plain titles and both bracketed titles; indexOf returns
     * -1 for a missing one and the span range would then start at -1. Clickable spans cover the
     * 4-character plain titles, and color spans cover the 6-character bracketed titles. For
     * example, with a plain title found at 10 and its bracketed form at 9, the click area is 10 to
     * 14 and the color runs from 9 to 15, brackets included.
     */
    private void setPrivacySpan(String totalString, TextView tv_protocol) {
        SpannableStringBuilder login_policy_SpannableStringBuilder = new SpannableStringBuilder(totalString);
        int privacyIndex = totalString.indexOf("隐私政策");
        int agreementIndex = totalString.indexOf("用户协议");
        int privacyBookTitleIndex = totalString.indexOf("《隐私政策》");
        int agreementBookTitleIndex = totalString.indexOf("《用户协议》");
        int linkColor = Color.parseColor("#FF222222");
        ClickableSpan privacyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // A tap inside the quick-click window is still tracked but opens nothing.
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    return;
                }
                // The page opens only while there is a current activity to open it from; the click
                // is tracked either way.
                if (APP.getCurrActivity() != null) {
                    DynPluginLauncher.openUrl(APP.getCurrActivity(), PrivacyDialogHelper.getPrivacyAgreementUrl(), null, -1, true);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // linkColor is set before super.updateDrawState, because ClickableSpan draws its
                // text in ds.linkColor and underlines it. Turning the underline off afterwards
                // overrides the underline super applies.
                ds.linkColor = linkColor;
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        login_policy_SpannableStringBuilder.setSpan(privacyClickableSpan, privacyIndex, (privacyIndex + 4),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        login_policy_SpannableStringBuilder.setSpan(new ForegroundColorSpan(linkColor), privacyBookTitleIndex, (privacyBookTitleIndex + 6), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ClickableSpan agreementClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    return;
                }
                if (APP.getCurrActivity() != null) {
                    DynPluginLauncher.openUrl(APP.getCurrActivity(), PrivacyDialogHelper.getUserProtocolUrl(), null, -1, true);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.linkColor = linkColor;
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        login_policy_SpannableStringBuilder.setSpan(agreementClickableSpan, agreementIndex, (agreementIndex + 4),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        login_policy_SpannableStringBuilder.setSpan(new ForegroundColorSpan(linkColor), agreementBookTitleIndex, agreementBookTitleIndex + 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tv_protocol.setText(login_policy_SpannableStringBuilder);
        tv_protocol.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight keeps tapped link text from getting a colored background.
        tv_protocol.setHighlightColor(0x00000000);
    }


    /**
     * Called from checkLoginAllowed with the pending login type. The dialog's listener keeps that
     * type so consent can resubmit it, and showing the dialog is reported to the presenter.
     */
    private void showPrivacyDialog(final LoginType type) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        final TipDialogView tipDialogView = new TipDialogView(APP.getAppContext());
        tipDialogView.setTexts("", "不同意", "同意并登录");
        setPrivacySpan(APP.getString(R.string.login_privacy_dialog_tips_new), tipDialogView.getContentView());
        builder.setView(tipDialogView);
        final AlertDialog dialog = builder.create();
        tipDialogView.setButtonClickListener(new PrivacyDialogListener(this, dialog, type));
        showDialog(dialog);
        if (mPresenter != null) {
            mPresenter.onWindowEvent("popup_Window", mPresenter.getLoginTypeName(type), "登录页隐私协议弹窗", null);
        }
    }

    /**
     * Shows every dialog in this class the same way. The back key and outside taps cannot close
     * it, so only its buttons can. The global dialog flag is true while it shows and cleared on
     * dismiss.
     */
    private void showDialog(AlertDialog dialog) {
        // The back key is swallowed so the dialog can only be closed by its buttons
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            return keyCode == KeyEvent.KEYCODE_BACK;
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(d -> {
            GlobalFieldRely.isShowingGlobalDialog = false;
        });
        dialog.show();
        // The width is set after show, since the window exists then. For example, a
        // 1080-pixel-wide display gives (int)(1080 * 0.8) = 864 pixels.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (DeviceInfor.DisplayWidth() * 0.8F);
        dialog.getWindow().setAttributes(lp);
        GlobalFieldRely.isShowingGlobalDialog = true;
    }


    /**
     * The rule title is 6 characters, and both spans cover indexOf to indexOf + 6. Unlike the
     * privacy links, super's underline is left on and the shadow layer is kept.
     */
    private void setMergeRuleSpan(String totalString, TextView tv_protocol) {
        SpannableStringBuilder login_policy_SpannableStringBuilder = new SpannableStringBuilder(totalString);
        int ruleTitleIndex = totalString.indexOf("合并账号规则");
        int linkColor = Color.parseColor("#FF222222");
        ClickableSpan ruleClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    return;
                }
                if (APP.getCurrActivity() != null) {
                    DynPluginLauncher.openUrl(APP.getCurrActivity(), APP
                            .getString(R.string.account_merge_rule_url), null, -1, true);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.linkColor = linkColor;
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };
        login_policy_SpannableStringBuilder.setSpan(ruleClickableSpan, ruleTitleIndex,
                (ruleTitleIndex + 6),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        login_policy_SpannableStringBuilder.setSpan(new ForegroundColorSpan(linkColor), ruleTitleIndex,
                (ruleTitleIndex + 6), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tv_protocol.setText(login_policy_SpannableStringBuilder);
        tv_protocol.setMovementMethod(LinkMovementMethod.getInstance());
        tv_protocol.setHighlightColor(0x00000000);
    }


    /**
     * Fills the verify phone, sets the code state, and then submits at once, so the code view
     * starts its own submit without another user tap.
     */
    public void showCodeVerify(String phone) {
        pcodeView.setVerifyPhone(phone);
        pcodeView.setPcodeState(false, true, "");
        pcodeView.submitLogin();
    }

    /**
     * Looks up the page at currentPage in whatever LoginPagerAdapter is installed. In
     * change-password mode the same index maps to a different view, and pages that are not
     * LoginView are skipped.
     */
    public void refreshCurrentPage() {
        if (contentPager != null && contentPager.getAdapter() != null) {
            PagerAdapter adapter = contentPager.getAdapter();
            if (adapter instanceof LoginPagerAdapter) {
                View view = ((LoginPagerAdapter) adapter).getViewAt(getCurrentPage());
                if (view != null && view instanceof LoginView) {
                    ((LoginView) view).onSelected(true);
                }
            }
        }
    }

    /**
     * Uses the same currentPage lookup as refreshCurrentPage but calls refresh, so it acts on
     * whichever page is current, not on a fixed password index.
     */
    public void refreshPasswordPage() {
        if (contentPager != null && contentPager.getAdapter() != null) {
            PagerAdapter adapter = contentPager.getAdapter();
            if (adapter instanceof LoginPagerAdapter) {
                View view = ((LoginPagerAdapter) adapter).getViewAt(getCurrentPage());
                if (view != null && view instanceof LoginView) {
                    ((LoginView) view).refresh();
                }
            }
        }
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Every result with data is used whatever its request or result code: its "phone" extra
        // goes into the password view, even when that extra is missing.
        if (data != null && passwordView != null) {
            passwordView.setPhone(data.getStringExtra("phone"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases only the views this fragment built or looked up. Both checks allow for modes in
        // which a field was never set.
        if (multiPlatformLogin != null) {
            multiPlatformLogin.release();
        }
        if (pcodeView != null) {
            pcodeView.release();
            pcodeView.clearFocus();
        }
    }

    /**
     * Fills the phone field only when the clipboard gives a non-empty value and the field is still
     * empty, so text the user typed is never overwritten.
     */
    public void fillPcodeFromClipboard() {
        String code = ClipboardHelper.getPhoneNumber(getActivity());
        if (!TextUtils.isEmpty(code) && pcodeView != null && TextUtils.isEmpty(pcodeView.getPhone())) {
            pcodeView.setPhone(code);
        }
    }

    /**
     * Only onPageSelected does any work, and only for the login-mode pager.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        private boolean isLoginMode = true;

        public PageChangeListener(boolean isLoginMode) {
            this.isLoginMode = isLoginMode;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int index) {
            if (isLoginMode) {
                // Resolves the newly selected page through the adapter. It is null when some other
                // adapter is installed.
                View page = contentPager.getAdapter() instanceof LoginPagerAdapter
                        ? ((LoginPagerAdapter) contentPager.getAdapter()).getViewAt(index) : null;
                if (page instanceof LoginView) {
                    if (mPresenter != null) {
                        // Every page change clears consent on the presenter and on the page, so
                        // the next login from the new page opens the privacy dialog again. Nothing
                        // is reset when the presenter is null.
                        mPresenter.setPrivacyChecked(false);
                        ((LoginView) page)
                                .setPrivacyChecked(false);
                        ((LoginView) page)
                                .onSelected(true);
                        ((LoginView) page)
                                .refresh();
                    }
                }

                // Index 0 gets one title and both other indices get the second title.
                mToolbar.setTitle(index == PAGE_LOGIN ? "登录" : "手机号登录");
                if (index == PAGE_LOGIN) {
                    // Returning to page 0 tells the code view it is hidden.
                    pcodeView.onHide();
                }
            }
        }
    }

    /**
     * Phone logins resubmit from the code view's inputs, and on the password page its submit is
     * pressed again; every other type goes through doLogin.
     */
    public void onTypeSelected(final LoginType type) {
        if (type == LoginType.Phone) {
            pcodeView.submitLogin();
        } else if (type == LoginType.TorbedorId && currentPage == PAGE_PASSWORD) {
            // The password view's submit button is clicked programmatically, so the login runs
            // through that view's own submit handling and loginCallback.
            passwordView.findViewById(R.id.login_password_submit).performClick();
        } else {
            doLogin(type);
        }
    }

    /**
     * Posted by the consent listener so that the resubmission runs 200 ms after the dialog closes.
     */
    private class DelayedLoginTask implements Runnable {
        final PrivacyDialogListener listener;

        DelayedLoginTask(PrivacyDialogListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            // Resubmits the type the privacy dialog was opened for on the fragment that opened it.
            listener.fragment.onTypeSelected(listener.type);
        }
    }

    /**
     * Button handler for the privacy dialog. It keeps the fragment, the dialog and the pending
     * type so that agreeing can finish the interrupted login.
     */
    private class PrivacyDialogListener implements ButtonClickListener {
        final LoginFragment fragment;
        final AlertDialog dialog;
        final LoginType type;

        PrivacyDialogListener(LoginFragment fragment, AlertDialog dialog, LoginType type) {
            this.fragment = fragment;
            this.dialog = dialog;
            this.type = type;
        }

        @Override
        public void onClickClose(View v) {
        }

        @Override
        public void onClickLeftBtn(View v) {
            // Disagree closes the dialog and logs the choice. Consent stays off, so no login runs.
            if (Util.inQuickClick()) {
                return;
            }
            if (dialog != null) {
                dialog.dismiss();
            }
            if (fragment.mPresenter != null) {
                fragment.mPresenter.onWindowEvent("click_Window", fragment.mPresenter.getLoginTypeName(type), "登录页隐私协议弹窗", "不同意");
            }
        }

        @Override
        public void onClickRightBtn(View v) {
            if (Util.inQuickClick()) {
                return;
            }
            if (dialog != null) {
                dialog.dismiss();
            }
            if (fragment.mPresenter != null) {
                fragment.mPresenter.onWindowEvent("click_Window", fragment.mPresenter.getLoginTypeName(type), "登录页隐私协议弹窗", "同意");
            }
            // Only when consent was not yet given does agreeing set it, update the input views and
            // post the resubmission. If it was already set, nothing is resubmitted.
            if (!fragment.mPresenter.isPrivacyChecked()) {
                fragment.mPresenter.setPrivacyChecked(true);
                fragment.setInputEnabled(fragment.mPresenter.isPrivacyChecked());
                if (fragment.getHandler() != null) {
                    // There is no resubmission when the fragment has no handler.
                    fragment.getHandler().postDelayed(new DelayedLoginTask(this), 200);
                }
            }
        }
    }
}
