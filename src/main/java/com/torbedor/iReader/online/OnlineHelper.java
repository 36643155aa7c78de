package com.torbedor.iReader.online;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Message;

import com.torbedor.iReader.app.HandlerMessageHelper;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.uploadicon.UploadIconHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper of the online store's web pages.
 */
public class OnlineHelper extends HandlerMessageHelper {

    /** A page asked to upload a picture: data "uploadUrl" and "position" (the page's action). */
    public static final int MSG_UPLOAD_REQUEST = 910028;
    /** The request code of the picture picker, answered in the page's onActivityResult. */
    public static final int REQUEST_PICK_ICON = 186;

    /** The page is paused: its title bar's menu does nothing meanwhile. */
    public boolean mIsPause;

    private final CustomWebView mWebView;
    private final BaseFragment mFragment;

    public OnlineHelper(Activity activity, CustomWebView webView, BaseFragment fragment, JavascriptAction.ActionCallback actionCallback) {
        super(activity, fragment::handleMessage);
        mWebView = webView;
        mFragment = fragment;
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        if (msg.what == MSG_UPLOAD_REQUEST) {
            UploadIconHelper.uploadUrl = msg.getData().getString("uploadUrl");
            if (mFragment.isAdded()) {
                mFragment.startActivityForResult(UploadIconHelper.createPickIntent(), REQUEST_PICK_ICON);
            }
            return true;
        }
        return false;
    }

    /** Back pressed; true when the helper handled it (the page itself then does nothing). */
    public boolean onBackPress() {
        return false;
    }

    /** The window changed size (multi-window): the page is laid out again. */
    public void onConfigurationChanged(Configuration newConfig) {
        if (mWebView != null) {
            mWebView.requestLayout();
        }
    }

    /**
     * The payment result handed back to the store page, as JSON: {"code":result}, result being
     * the pay channel's result code (e.g. -9000 the user cancelled, -8000 the payment failed).
     */
    public static String getPayResultJson(int result) {
        JSONObject object = new JSONObject();
        try {
            object.put("code", result);
        } catch (JSONException e) {
            // an int value is always accepted
        }
        return object.toString();
    }
}
