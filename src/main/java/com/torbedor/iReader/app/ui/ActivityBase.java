package com.torbedor.iReader.app.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.FragmentActivity;

import com.torbedor.iReader.app.APP;
import com.vellelor.cata.zyts.permission.FeatureSwitch;

/**
 * Base of the app's screens: a message handler bound to the activity (APP.sendMessage and
 * APP.getCurrHandler reach the current screen through it), the shared progress dialog, and the
 * current-activity and multi-window bookkeeping in APP.
 */
public class ActivityBase extends FragmentActivity {

    protected Handler mHandler;
    /** The screen's toolbar (id toolbar_layout_id), found when its content is set. */
    protected com.torbedor.iReader.toolbar.ZYToolbar mToolbar;
    /** The list dialog the screen shows last. */
    protected com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper mListDialogHelper;
    /** The windows (menus, panels) shown over the screen; keys go to them first. */
    protected com.torbedor.iReader.ui.window.WindowControl mControl;
    private ProgressDialog mProgressDialog;
    private APP.ProgressCancelListener mProgressCancelListener;
    private Object mProgressTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        beforeOnCreate();
        super.onCreate(savedInstanceState);
        mControl = new com.torbedor.iReader.ui.window.WindowControl(this);
        mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return ActivityBase.this.handleMessage(msg);
            }
        });
        APP.setCurrActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        APP.setCurrActivity(this);
    }

    @Override
    protected void onDestroy() {
        hideProgressDialog();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Messages sent through APP to this screen arrive here; subclasses handle theirs and return
     * true, or pass the rest on to super.
     */
    public boolean handleMessage(Message msg) {
        return false;
    }

    public Handler getHandler() {
        return mHandler;
    }

    private com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController mAlertDialogController;

    /** The controller of the screen's message dialogs. */
    public com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController getAlertDialogController() {
        if (mAlertDialogController == null) {
            mAlertDialogController = new com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController();
        }
        return mAlertDialogController;
    }

    /** Who hears which button of the next message dialog was pressed, and its keys (may be null). */
    public void setDialogEventListener(com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener listener,
                                       DialogInterface.OnKeyListener keyListener) {
        getAlertDialogController().setListenerResult(listener);
        getAlertDialogController().setOnKeyListener(keyListener);
    }

    private boolean guestureEnable = true;

    /** Turns the swipe-back gesture off (while a finger is on an input, say) and on again. */
    public void setGuestureEnable(boolean enable) {
        guestureEnable = enable;
    }

    /** Whether the screen can be closed with the swipe-back gesture; first-launch pages say no. */
    public boolean isEnableGuesture() {
        return guestureEnable;
    }

    /** The title bar's back arrow was clicked: the screen closes. */
    public void onNavigationClick(android.view.View view) {
        finish();
    }

    /** Whether the screen follows night mode (is dimmed at night). */
    /** Runs first in onCreate, before the activity is set up (a screen picks its content here). */
    public void beforeOnCreate() {
    }

    /** The screen draws under a translucent status bar. */
    public boolean isSupportTranslucentBar() {
        return false;
    }

    public boolean isSupportNight() {
        return true;
    }

    /**
     * Where the screen was opened from, for the page events: the JSON that the opener put in the
     * "sensorPageInfo" extra (from_page, from_page_type, from_page_key); null when there is none.
     */
    public org.json.JSONObject getSensorPageInfo() {
        String info = getIntent() == null ? null : getIntent().getStringExtra("sensorPageInfo");
        if (info == null || info.length() == 0) {
            return null;
        }
        try {
            return new org.json.JSONObject(info);
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    /** The page this screen was opened from (sent with its page events). */
    protected String sensorFromPage;
    protected String sensorFromPageType;
    protected String sensorFromPageKey;

    public void setSensorPageInfo(String fromPage, String fromPageType, String fromPageKey) {
        sensorFromPage = fromPage;
        sensorFromPageType = fromPageType;
        sensorFromPageKey = fromPageKey;
    }

    /** Whether the hot-start splash ad may show over this screen; first-launch pages say no. */
    public boolean isSupportStartShowAd() {
        return true;
    }

    /** Registers this screen as APP's current one; screens that must not be it override this. */
    public void setCurrAcvitity() {
        APP.setCurrActivity(this);
    }

    /** The manager of the fragments shown over this screen. */
    public com.torbedor.iReader.ui.fragment.base.CoverFragmentManager getCoverFragmentManager() {
        return com.torbedor.iReader.ui.fragment.base.CoverFragmentManager.of(this);
    }

    /** Reader screens answer true; a reading page is left as it is (not recovered, not restarted). */
    public boolean isReadingPage() {
        return false;
    }

    /** The status bar can be made transparent (drawn over) from KitKat on. */
    public boolean isTransparentStatusBarAble() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public void showProgressDialog(String message) {
        showProgressDialog(message, null, null);
    }

    /**
     * Shows (or re-labels) the screen's progress dialog. When the user cancels it, the listener is
     * called with the tag given here.
     */
    public void showProgressDialog(String message, APP.ProgressCancelListener listener, Object tag) {
        if (isFinishing()) {
            return;
        }
        mProgressCancelListener = listener;
        mProgressTag = tag;
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    APP.ProgressCancelListener l = mProgressCancelListener;
                    Object t = mProgressTag;
                    mProgressCancelListener = null;
                    mProgressTag = null;
                    if (l != null) {
                        l.onCancel(t);
                    }
                }
            });
        }
        mProgressDialog.setMessage(message);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public boolean isProgressDialogShowing() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    /** Closes the dialog without calling the cancel listener. */
    public void hideProgressDialog() {
        mProgressCancelListener = null;
        mProgressTag = null;
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /** Closes the dialog as a cancel, so the cancel listener runs. */
    public void cancelProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FeatureSwitch.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        APP.isInMultiWindowMode = isInMultiWindowMode;
        onCustomMultiWindowChanged(isInMultiWindowMode);
    }

    /** Finds the toolbar of the content just set, and lets the screen fill it (assembleToolbar). */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        android.view.View toolbar = findViewById(com.vellelor.cata.zyts.R.id.toolbar_layout_id);
        if (toolbar instanceof com.torbedor.iReader.toolbar.ZYToolbar) {
            mToolbar = (com.torbedor.iReader.toolbar.ZYToolbar) toolbar;
            assembleToolbar();
        }
    }

    /** Fills the toolbar (title, menu); called once the content holds one. */
    public void assembleToolbar() {
    }

    /** Called when the screen enters or leaves multi-window mode. */
    public void onCustomMultiWindowChanged(boolean isInMultiWindowMode) {
    }
}
