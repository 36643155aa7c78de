/*
 * Requests two reading-reward values for the signed-in user and reports them through a
 * BookBrowserFragment.ReadRewardCallback. fetchReadDuration builds a signed GET URL and hands the
 * reply to parseReadDuration. That method stores the send flag and the day's granted amount in
 * SPHelper and reports the remaining countdown. fetchReadMoney converts the returned gold coin
 * count into a value kept in APP.sGetMoney. Both return without a request when there is no user
 * name, and each installs its own anonymous listener; the callback gets onFail on event 0 or
 * whenever the reply lacks the expected fields.
 */
package app.mine;

import com.torbedor.net.HttpEvent;
import http.HttpListener;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import account.auth.AccountResponseHandler;

public class ReadRewardApi implements HttpListener {

    public void fetchReadDuration(final BookBrowserFragment.ReadRewardCallback pcallback) {
        if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("usr", Account.getInstance().getUserName());
        AccountResponseHandler.addSignParam(param);
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setHttpListener(new HttpListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object msgobj) {
                switch (what) {
                    case 0:
                        if (pcallback != null) {
                            pcallback.onFail();
                        }
                        LOG.E("111111111", "http请求失败------");
                        break;
                    case 5:
                        String data = String.valueOf(msgobj);
                        LOG.E("111111111", "http请求成功----数据=" + data);
                        parseReadDuration(data, pcallback);
                        break;
                    default:
                        break;
                }
            }
        });
        try {
            // The URL carries the sign, usr and timestamp values held in param after addSignParam.
            StringBuffer urlBuffer = new StringBuffer(URL.appendURLParam(URL.URL_GET_READ_DURATION));
            urlBuffer.append("&sign=").append(param.get("sign"));
            urlBuffer.append("&usr=").append(param.get("usr"));
            urlBuffer.append("&timestamp=").append(param.get("timestamp"));
            httpChannel.getUrlString(urlBuffer.toString());
            LOG.E("111111111", "http请求是===" + urlBuffer.toString());
        } catch (Exception e) {
        }
    }


    public void fetchReadMoney(final BookBrowserFragment.ReadRewardCallback pcallback) {
        if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("usr", Account.getInstance().getUserName());
        AccountResponseHandler.addSignParam(param);
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setHttpListener(new HttpListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object msgobj) {
                switch (what) {
                    case 0:
                        if (pcallback != null) {
                            pcallback.onFail();
                        }
                        break;
                    case 5:
                        String data = String.valueOf(msgobj);
                        try {
                            JSONObject obj = new JSONObject(data);
                            // Only code 0 with a body object counts; any other shape falls through
                            // to the onFail below.
                            if (obj.optInt("code", -1) == 0) {
                                JSONObject body = obj.optJSONObject("body");
                                if (body != null) {
                                    try {
                                        double gold_coin = body.optDouble("gold_coin_num");
                                        LOG.E("111111111", "接口返回的金币为 == " + gold_coin);
                                        // US symbols keep "." as the decimal separator, so
                                        // parseDouble can read the formatted text, and DOWN
                                        // truncates to three decimals. Example: 12345 coins /
                                        // 10000 = 1.2345, formatted as "1.234"; 99999 gives
                                        // 9.9999, formatted as "9.999".
                                        DecimalFormat df = new DecimalFormat("#.###", new DecimalFormatSymbols(Locale.US));
                                        df.setRoundingMode(RoundingMode.DOWN);
                                        APP.sGetMoney = (Double.parseDouble((df.format(gold_coin / 10000.0))));
                                        LOG.E("111111111", "接口返回的金币转换后 === " + APP.sGetMoney);
                                        if (pcallback != null) {
                                            // onSuccess receives 0L here, since the result travels
                                            // in APP.sGetMoney; the return skips the onFail below.
                                            pcallback.onSuccess(0L);
                                            return;
                                        }
                                    } catch (Exception e) {
                                        LOG.e(e.getMessage());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            LOG.e(e.getMessage());
                        }
                        if (pcallback != null) {
                            pcallback.onFail();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        try {
            // This request carries only what URL.appendURLParam adds, without the explicit sign,
            // usr and timestamp that fetchReadDuration appends.
            String url = URL.appendURLParam(URL.URL_GET_READ_Money);
            httpChannel.getUrlString(url);
        } catch (Exception e) {
        }
    }

    private void parseReadDuration(String data, BookBrowserFragment.ReadRewardCallback pcallback) {
        try {
            JSONObject obj = new JSONObject(data);
            // Only code 0 with a body object is read; anything else ends in onFail at the bottom.
            if (obj.optInt("code", -1) == 0) {
                JSONObject body = obj.optJSONObject("body");
                if (body != null) {
                    try {
                        boolean isSend = body.optBoolean("is_send");
                        // Keyed by the user name: is_send is written only while the stored value
                        // is false, so once true it stays true for that user.
                        if(!SPHelper.getInstance().getBoolean(PluginRely.getUserName(),false)){
                            SPHelper.getInstance().setBoolean(PluginRely.getUserName(),isSend);
                        }
                        LOG.E("111111111", "ISSEND == " + isSend);
                        String read_countdown = body.optString("read_countdown");
                        LOG.E("111111111", "read_countdown == " + read_countdown);
                        // 每天首次获取赠送时长
                        if (!Util.isToday(SPHelper.getInstance().getInt("IS_GET_SEND_TIME", 0))) {
                            // IS_GET_SEND_TIME holds the date of the last update. When that date
                            // is not today, amount is read and stored in SEND_TIME after integer
                            // division by 60, e.g. 1800 gives 30 and 90 gives 1.
                            int sendTime = body.optInt("amount");
                            LOG.E("111111111", "今天第一次调接口获取的赠送时长===" + sendTime);
                            SPHelper.getInstance().setInt("IS_GET_SEND_TIME", Util.getCurrDate());
                            SPHelper.getInstance().setInt("SEND_TIME", sendTime / 60);
                        }
                        if (!TextUtils.isEmpty(read_countdown)) {
                            // A non-numeric countdown throws here and is caught; a countdown of 0,
                            // or an empty one, also ends in onFail.
                            long untilTime = Long.parseLong(read_countdown);
                            LOG.E("111111111", "untilTime == " + untilTime);
                            if (pcallback != null && untilTime != 0) {
                                pcallback.onSuccess(untilTime);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        LOG.e(e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            LOG.e(e.getMessage());
        }
        // Every path that did not return after onSuccess ends here, so a non-null callback gets
        // exactly one of onSuccess or onFail.
        if (pcallback != null) {
            LOG.E("111111111", "解析服务端数据出错，read_countdown应该有问题");
            pcallback.onFail();
        }

    }

    @Override
    public void onHttpEvent(HttpEvent event, int what, Object msgobj) {

    }
}
