package com.torbedor.iReader.account;

/**
 * How a login request is made. The ordinal is stored in the login cache (Account.saveLoginRecord),
 * so new values go at the end.
 */
public enum LoginType {
    Phone,
    TorbedorId,
    AuthCode,
    Forget,
    ChangePwd,
    BundPhone,
    NeedBindPhone,
    NeedVerify,
    ChangePhoneNew,
    ThirdPlatformWeixin,
    ThirdPlatformQQ,
    TikTok,
    PlatformPhone,
    UMVerifyLogin;

    /** The value stored for this type: its ordinal. */
    public int getValue() {
        return ordinal();
    }
}
