/*
 * Builds the settings list in code: a toolbar over a scrolling column of nine rows, each made by
 * addItem with this fragment as its click listener. onSlideClick matches the clicked view by
 * reference against the stored rows, then either opens a reading-settings page or hands the action
 * to SettingPresenter. The presenter is set in the constructor, so it exists before any view or
 * message. Messages posted to the handler reach the presenter through handleMessage, as do those
 * the hosting activity forwards. Each resume recomputes whether the sign-out row shows, from the
 * account state.
 */
package com.torbedor.iReader.setting.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.torbedor.iReader.View.box.Line_SlideText;
import com.torbedor.iReader.View.box.listener.ListenerSlideText;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.vellelor.cata.zyts.R;

/**
 * The settings list of the mine page: reading settings, notifications, font, clearing the cache,
 * the update check, the statements, about, and signing out (while signed in). SettingPresenter
 * does the work; messages of this page's handler go to it.
 */
public class FragmentSetting extends BaseFragment<SettingPresenter> implements ListenerSlideText {
    /**
     * Bound to the main looper, so handleMessage, and with it the presenter's handling, runs on
     * the UI thread whichever thread posts the message.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this::handleMessage);
    private Line_SlideText readingItem;
    private Line_SlideText notificationItem;
    private Line_SlideText fontItem;
    private Line_SlideText clearCacheItem;
    private Line_SlideText updateItem;
    private Line_SlideText agreementItem;
    private Line_SlideText privacyItem;
    private Line_SlideText aboutItem;
    private Line_SlideText logoutItem;

    public FragmentSetting() {
        // Set here, before onCreateView, so mPresenter is not null by the time rows are clicked or
        // messages arrive.
        setPresenter(new SettingPresenter(this));
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns the presenter's answer, so the activity falls back to its own handling only when
        // the presenter declines the message.
        return mPresenter.handleMessage(msg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(new ZYToolbar(inflater.getContext()), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.default_public_top_hei)));
        ScrollView scroll = new ScrollView(inflater.getContext());
        LinearLayout list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        // Height 0 with weight 1 lets the scroll view take all the height left under the toolbar.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        readingItem = addItem(list, R.string.setting_reading);
        notificationItem = addItem(list, R.string.setting_notify_push);
        fontItem = addItem(list, R.string.setting_font);
        clearCacheItem = addItem(list, R.string.setting_clear_cache);
        updateItem = addItem(list, R.string.setting_check_update);
        agreementItem = addItem(list, R.string.setting_user_agreement);
        privacyItem = addItem(list, R.string.privacy_policy);
        aboutItem = addItem(list, R.string.about_back_title);
        // Kept in a field because onResume and refreshAfterLogout change its visibility after the
        // view is built.
        logoutItem = addItem(list, R.string.setting_logout);
        return root;
    }

    private Line_SlideText addItem(LinearLayout list, int title) {
        Line_SlideText item = new Line_SlideText(list.getContext());
        item.build(getString(title), "");
        item.setRightIcon(R.drawable.arrow_next);
        // Every row shares this one listener, which is why onSlideClick must tell the rows apart
        // by reference.
        item.setListenerSlideText(this);
        list.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return item;
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.setting);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checked on each resume, so returning after signing in or out elsewhere shows or hides
        // the row to match.
        logoutItem.setVisibility(Account.getInstance().isLoginSuccess() ? View.VISIBLE : View.GONE);
    }

    /** After signing out: the sign-out row goes. */
    public void refreshAfterLogout() {
        // Relies on the view having been created, since logoutItem is assigned only in
        // onCreateView.
        logoutItem.setVisibility(View.GONE);
    }

    @Override
    public void onSlideClick(View v) {
        if (v == readingItem) {
            // Passes an empty type, which ActivityReaderSetting.createPage maps to
            // FragmentSettingDefault because it matches neither TYPE_PDF nor TYPE_NOTIFICATION.
            SettingNavigator.openReaderSetting(getActivity(), "");
        } else if (v == notificationItem) {
            SettingNavigator.openReaderSetting(getActivity(), ActivityReaderSetting.TYPE_NOTIFICATION);
        } else if (v == fontItem) {
            mPresenter.openFont();
        } else if (v == clearCacheItem) {
            mPresenter.clearCache();
        } else if (v == updateItem) {
            mPresenter.checkUpdate();
        } else if (v == agreementItem) {
            mPresenter.openUserAgreement();
        } else if (v == privacyItem) {
            mPresenter.openPrivacyPolicy();
        } else if (v == aboutItem) {
            mPresenter.openAbout();
        } else if (v == logoutItem) {
            mPresenter.logout();
        }
    }

    @Override
    protected String getFragmentTitle() {
        return getString(R.string.setting);
    }
}
