/*
 * Reports an account operation: onStart when it begins, then onResult with a success flag and a
 * Bundle keyed by these constants.
 */
package com.torbedor.iReader.account;

import android.os.Bundle;

public interface AccountResultCallback {

    String nickKey = "nick";
    String avatarKey = "avatar";
    String errmsgKey = "errmsg";
    String errnoKey = "errno";

    String bindWechatKey = "bindWechat";
    String bindPhoneKey = "bindPhone";
    String bindQQKey = "bindQQ";

    void onStart();

    void onResult(boolean isOk, Bundle extra);
}
