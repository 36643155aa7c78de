package account.auth;

/**
 * Reports a {@link BindAccountLoader} bind: onStart when it is sent, onResult with success and the
 * server's error number, onInvalid when the session turned out to be gone.
 */
public interface LoginCallback {
    void onStart();

    void onResult(boolean success, int errno);

    void onInvalid();
}
