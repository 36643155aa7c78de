package account.auth;

/**
 * The outcome of an {@link AccountLoginer} login: success, the server's reply, its error number
 * and message, the user's psid, and whether the phone was new and the accounts were merged.
 */
public interface AccountLoginListener {
    void onResult(boolean success, String response, int errno, String errMsg, String psid, boolean isNewPhone, boolean isMerged);
}
