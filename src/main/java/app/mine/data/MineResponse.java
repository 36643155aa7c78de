/*
 * Holds the mine page's user, account, VIP and voucher data, built from a server JSON reply. The
 * JSON constructor checks the code field, fills the four sections from the body object, merges
 * local reading times into the user figures, and finally sets parsed. The no-argument constructor
 * leaves every section at its defaults with parsed false. Account2, Vip and Voucher each start
 * with a fixed URL from MineUrls and keep it unless a non-empty one arrives.
 */
package app.mine.data;

import android.text.TextUtils;

import app.mine.MineUrls;

import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.tools.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class MineResponse {
    public final UserInfo userInfo = new UserInfo();
    public final Account2 account = new Account2();
    public final Vip vip = new Vip();
    public final Voucher voucher = new Voucher();

    /**
     * 标识服务端返回的数据是否解析成功
     */
    public final boolean parsed;

    public MineResponse() {
        this.parsed = false;
    }

    /**
     * Throws JSONCodeException with code and msg when code is not 0. Throws JSONException when
     * code or msg is absent, or when the body lacks userInfo, account, vip or voucher. Fields
     * inside those objects are optional and fall back to empty, 0 or false.
     */
    public MineResponse(String json) throws JSONException, JSONCodeException {
        JSONObject rootObject = new JSONObject(json);
        int code = rootObject.getInt("code");
        if (code != 0) {
            String msg = rootObject.getString("msg");
            throw new JSONCodeException(code, msg);
        }

        JSONObject bodyObject = rootObject.getJSONObject("body");

        JSONObject userInfoObj = bodyObject.getJSONObject("userInfo");
        userInfo.nick = userInfoObj.optString("nick");
        userInfo.avatar = userInfoObj.optString("avatar");
        userInfo.isVip = userInfoObj.optBoolean("isVip");
        userInfo.rank = userInfoObj.optString("rank");
        userInfo.readBookCount = userInfoObj.optInt("readBook");
        // Integer division truncates, so a value of 150 gives 2.
        userInfo.todayReadMinutes = Util.getTodayReadingTime() / 60;
        // Server and local values are summed before dividing, so 2500 plus 1300 gives 3800 / 3600
        // = 1, and partial hours from both sources can add up to a whole hour.
        userInfo.totalReadHours = (userInfoObj.optInt("readTime") + Util.getLocalAllReadingTime()) / 3600;
        userInfo.verified = userInfoObj.optBoolean("verification");

        JSONObject accountObj = bodyObject.getJSONObject("account");
        account.setUrl(accountObj.optString("url"));
        account.balance = accountObj.optInt("balance");
        account.voucher = accountObj.optInt("voucher");
        account.setRechargeUrl(accountObj.optString("rechargeUrl"));

        JSONObject vipObj = bodyObject.getJSONObject("vip");
        vip.expireTime = vipObj.optString("expireTime");
        vip.setUrl(vipObj.optString("url"));

        JSONObject voucherObj = bodyObject.getJSONObject("voucher");
        voucher.desc = voucherObj.optString("desc");
        voucher.setUrl(voucherObj.optString("url"));

        this.parsed = true;
    }


    /**
     * This is an inner, non-static class, so it can only be created through a MineResponse
     * instance.
     */
    public class Account2 {

        public String url;
        public int balance;
        public int voucher;
        public String rechargeUrl;

        public Account2() {
            this.rechargeUrl = MineUrls.RECHARGE_URL;
            this.url = MineUrls.ASSETS_URL;
        }

        public String getUrl() {
            return url;
        }

        /**
         * optString returns an empty string for a missing key, and this guard then keeps the
         * MineUrls default; Vip and Voucher apply the same rule.
         */
        public void setUrl(String url) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            this.url = url;
        }

        public String getRechargeUrl() {
            return rechargeUrl;
        }

        public void setRechargeUrl(String rechargeUrl) {
            if (TextUtils.isEmpty(rechargeUrl)) {
                return;
            }
            this.rechargeUrl = rechargeUrl;
        }
    }

    public class Vip {

        public String url;
        public String expireTime;

        public Vip() {
            this.url = MineUrls.VIP_URL;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            this.url = url;
        }

    }

    public class Voucher {

        public String url;
        public String desc;

        public Voucher() {
            this.url = MineUrls.GIFT_CENTER_URL;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            this.url = url;
        }
    }
}
