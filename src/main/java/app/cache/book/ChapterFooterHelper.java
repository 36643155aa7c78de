package app.cache.book;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import stats.StatsReporter;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.BroadcastReceiver.PushBroadcastReceiver;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;

import httpchannel.HttpEventListener;
import com.torbedor.net.HttpEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 章节末页签到领书币逻辑。
 */
public abstract class ChapterFooterHelper {
    private View mRewardLayout;

    private ChapterActInfo mRewardData;

    /** 未登录时点击记下的用户名，登录完成后用于比对 */
    private String mLastCoinBookId;

    /**
     * 请求领取章节签到书币
     */
    public abstract void requestChapterGift(String bookId, String actId);

    public abstract void requestInsertPage(String bookId, String type);

    public class ChapterLastPageClickListener implements View.OnClickListener {

        private ChapterActInfo chapterInfo;

        private String bookId;

        private Activity activity;

        public ChapterLastPageClickListener(ChapterActInfo chapterInfo, String bookid, Activity activity) {
            this.chapterInfo = chapterInfo;
            this.bookId = bookid;
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            StatsReporter.reportEvent(null, "chapterLastPageClickGetCoin",
                    "");
            // If already logged in, the task runs now. Otherwise the same task is passed as the
            // login callback.
            if (PluginRely.isLoginSuccess()) {// 已经登录成功
                getCoin().run();
            } else {// 没有登录则调用登录
                mLastCoinBookId = Account.getInstance().getUserName();
                PluginRely.login(activity, getCoin());
            }
        }

        /**
         * 已登录或登录完成后执行的领取签到书币任务
         */
        private Runnable getCoin() {
            return new Runnable() {

                @Override
                public void run() {
                    // 发送签到请求
                    if (chapterInfo != null && chapterInfo.getChapterActInfo() != null) {
                        String actId = chapterInfo.getChapterActInfo().getActId();
                        if (TextUtils.isEmpty(actId))
                            return;
                        // 签到
                        if (mLastCoinBookId == null || mLastCoinBookId.equals(Account.getInstance().getUserName()))
                            requestChapterGift(bookId, actId);
                    }
                    // Cleared so the next click does not compare against a stale name.
                    mLastCoinBookId = null;
                }
            };
        }
    }

    public class DrawResponseListener implements HttpEventListener {
        private String key;

        public DrawResponseListener(String key) {
            this.key = key;
        }

        @Override
        public void onHttpEvent(HttpEvent request, int what, Object retrunObj) {

            // Only event code 5 is handled. Every other event, and any payload that is not a
            // String, is ignored.
            if (what == 5) {
                if (retrunObj == null)
                    return;
                if (retrunObj instanceof String) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) retrunObj);
                        // "0" means success. A missing "code" throws JSONException, which is
                        // caught and logged.
                        if ("0".equals(jsonObject.getString("code"))) {
                            JSONObject body = jsonObject.optJSONObject("body");
                            if (body == null)
                                return;
                            ChapterActInfo.DrawInfo chapterActInfo = JSON.parseObject(body.toString(),
                                    ChapterActInfo.DrawInfo.class);

                            // Posted to APP.getCurrHandler(), so the notifier and
                            // requestInsertPage run on that handler's thread.
                            APP.getCurrHandler().post(new PushDrawNotifier(chapterActInfo));

                        } else {
                            String msg = jsonObject.optString("msg");
                            if (!TextUtils.isEmpty(msg)) {
                                APP.showToast(msg);
                            }
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public class PushDrawNotifier implements Runnable {
            ChapterActInfo.DrawInfo chapterActInfo;

            public PushDrawNotifier(ChapterActInfo.DrawInfo chapterActInfo) {
                this.chapterActInfo = chapterActInfo;
            }

            @Override
            public void run() {
                // Nothing happens unless there is a reward view, a positive draw amount, and gifts
                // in the held mRewardData.
                if (mRewardLayout == null || chapterActInfo == null || chapterActInfo.getDrawAmount() <= 0
                        || mRewardData.getChapterActInfo().getChapterGifts() == null
                        || mRewardData.getChapterActInfo().getChapterGifts().size() <= 0)
                    return;

                PushBroadcastReceiver.notifyDrawAmount(
                        APP.getAppContext(),
                        chapterActInfo.getDrawAmount() + "");
                // The listener's key is passed as the book id.
                requestInsertPage(key, "0");
            }
        }
    }
}
