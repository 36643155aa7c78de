package com.vellelor.cata.zyts.account;

import org.json.JSONObject;

/**
 * What the mine page shows of the signed-in user: the profile, the balance (coins and vouchers)
 * and the membership, as the mine info request answers them.
 */
public class UserAccountInfo {
    public UserInfo userInfo = new UserInfo();
    public BalanceInfo balanceInfo = new BalanceInfo();
    public VipInfo vipInfo = new VipInfo();

    public static class UserInfo {
        public String userName = "";
        public String nick = "";
        public String avatar = "";
        public int level;
    }

    public static class BalanceInfo {
        /** The reading coins. */
        public String value = "0";
        public int voucherCount;
    }

    public static class VipInfo {
        /** What the membership line says (e.g. until when it runs). */
        public String value = "";
    }

    /** The info in body (the answer's "body"); missing parts stay empty. */
    public static UserAccountInfo fromJson(JSONObject body) {
        UserAccountInfo info = new UserAccountInfo();
        JSONObject user = body.optJSONObject("userInfo");
        if (user != null) {
            info.userInfo.userName = user.optString("userName");
            info.userInfo.nick = user.optString("nick");
            info.userInfo.avatar = user.optString("avatar");
            info.userInfo.level = user.optInt("level");
        }
        JSONObject balance = body.optJSONObject("balanceInfo");
        if (balance != null) {
            info.balanceInfo.value = balance.optString("value", "0");
            info.balanceInfo.voucherCount = balance.optInt("voucherCount");
        }
        JSONObject vip = body.optJSONObject("vipInfo");
        if (vip != null) {
            info.vipInfo.value = vip.optString("value");
        }
        return info;
    }
}
