package account.auth;

/**
 * Reports a {@link QrLoginTask}'s status: 1 when the scanned login went through, 2 on a transport error, 3 on an unreadable reply.
 */
public interface QrLoginCallback {
    void onStatus(int status);
}
