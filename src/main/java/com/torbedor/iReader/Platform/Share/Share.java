package com.torbedor.iReader.Platform.Share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.thirdAuthor.ThirdAuthManager;
import com.torbedor.iReader.tools.LOG;
import com.vellelor.cata.zyts.R;

import org.json.JSONObject;

/**
 * Shares a web page (a book's or a book list's) to WeChat (platform "weixin": a chat,
 * "weixin_friend": the moments) or, for any other platform, through the system's share sheet.
 * WeChat's answer comes back through WXEntryActivity, which hands it to the share under way.
 */
public class Share {

    private static final String TAG = "Share";
    public static final String WEIXIN = "weixin";
    public static final String WEIXIN_FRIEND = "weixin_friend";

    private static final Share INSTANCE = new Share();

    /**
     * The share under way: its listener, and whether it went to WeChat.
     */
    private ShareListener mBase;
    private boolean shareWx;
    private int sharedStatus;

    public static Share getInstance() {
        return INSTANCE;
    }

    /**
     * The listener of the share under way, null when none.
     */
    public synchronized ShareListener getmBase() {
        return mBase;
    }

    public synchronized boolean isShareWx() {
        return shareWx;
    }

    public synchronized void onShareWxSuccess() {
        if (mBase != null) {
            mBase.onShareSuccess();
        }
    }

    /**
     * WeChat's answer to the share under way (BaseResp.ErrCode).
     */
    public synchronized void setSharedStatus(int errCode) {
        sharedStatus = errCode;
        if (mBase != null) {
            mBase.onShareStatus(errCode);
        }
    }

    public synchronized int getSharedStatus() {
        return sharedStatus;
    }

    /**
     * Ends the share under way.
     */
    public synchronized void recycle() {
        mBase = null;
        shareWx = false;
    }

    /**
     * Shares the web page that json gives: "title", "summary", "url", optional "platform"
     * (default "weixin").
     */
    public void shareWeb(Activity activity, JSONObject json, ShareListener listener) {
        if (json == null) {
            return;
        }
        share(activity, json.optString("platform", WEIXIN), json.optString("title"),
                json.optString("summary"), json.optString("url"), listener);
    }

    /**
     * Shares book bookId's page from pos.
     */
    public void shareBook(Activity activity, String bookId, String pos, ShareListener listener) {
        shareBook(activity, bookId, "", ShareUtil.getTypeBook(), pos, WEIXIN, listener);
    }

    /**
     * Shares book bookId's page (summary: its words, may be empty) from pos, to platform.
     */
    public void shareBook(Activity activity, String bookId, String summary, int type, String pos, String platform, ShareListener listener) {
        LOG.I(TAG, "share book " + bookId + " (type " + type + ") from " + pos + " to " + platform);
        String url = URL.appendURLParam(URL.URL_BOOK_ONLINE_DETAIL + bookId);
        share(activity, platform, APP.getString(R.string.app_name), summary, url, listener);
    }

    private void share(Activity activity, String platform, String title, String summary, String url, ShareListener listener) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (WEIXIN.equals(platform) || WEIXIN_FRIEND.equals(platform)) {
            IWXAPI api = ThirdAuthManager.getInstance(activity).getWXApi();
            if (!api.isWXAppInstalled()) {
                LOG.I(TAG, "WeChat is not installed: share not sent");
                if (listener != null) {
                    listener.onShareStatus(SendMessageToWX.Resp.ErrCode.ERR_UNSUPPORT);
                }
                return;
            }
            WXWebpageObject page = new WXWebpageObject();
            page.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(page);
            msg.title = title;
            msg.description = summary;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "webpage" + System.currentTimeMillis();
            req.message = msg;
            req.scene = WEIXIN_FRIEND.equals(platform) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            synchronized (this) {
                mBase = listener;
                shareWx = true;
            }
            if (!api.sendReq(req)) {
                recycle();
                if (listener != null) {
                    listener.onShareStatus(SendMessageToWX.Resp.ErrCode.ERR_SENT_FAILED);
                }
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(summary) ? title + " " + url : title + " " + summary + " " + url);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
