package app.support;

/**
 * Texts that code without a Context shows directly.
 */
public class StringRes {
    /** Toasted when a scanned (QR) login went through. */
    public static final String LOGIN_SUCCESS = "登录成功";
}
