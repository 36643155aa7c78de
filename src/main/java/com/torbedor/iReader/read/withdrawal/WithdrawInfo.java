package com.torbedor.iReader.read.withdrawal;

import android.text.TextUtils;

/**
 * What the withdrawal dialog (WithdrawCashDialog) works on: the amount shown as its title, which
 * ways are offered (WeChat when canWithdraw, Alipay when hasGift), the accounts bound for each
 * (user id and nick), the withdrawal request's base URL, the text the server sent back (desc) and
 * the parameters of the gift wheel offered after a withdrawal (giftParam).
 */
public class WithdrawInfo {
    public static final int TYPE_WEIXIN = 1;
    public static final int TYPE_ALIPAY = 2;

    public String amount;
    public boolean canWithdraw;
    public boolean hasGift;
    public String baseUrl;
    public String desc;
    public String giftParam;
    public String wxUserId;
    public String wxNick;
    public String alipayUserId;
    public String alipayNick;

    /** Stores the account just bound for type 1 (WeChat) or 2 (Alipay). */
    public void setAccount(int type, String userId, String nick) {
        if (type == TYPE_WEIXIN) {
            wxUserId = userId;
            wxNick = nick;
        } else if (type == TYPE_ALIPAY) {
            alipayUserId = userId;
            alipayNick = nick;
        }
    }

    public boolean isWeixinBound() {
        return !TextUtils.isEmpty(wxUserId);
    }

    public boolean isAlipayBound() {
        return !TextUtils.isEmpty(alipayUserId);
    }
}
