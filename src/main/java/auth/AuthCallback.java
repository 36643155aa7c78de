package auth;

import com.torbedor.iReader.account.AuthToken;

/**
 * Told how an open-platform authorization request (token or code for another app) went: onStart
 * when it begins, onResult with success, the server's code, the token (which carries that code)
 * and a message.
 */
public interface AuthCallback {
    void onStart();

    void onResult(boolean success, int code, AuthToken token, String msg);
}
