package account.auth;

import android.os.Bundle;

/**
 * Reports a {@link UserInfoRequester} request: onStart before it is sent, then onResult with the
 * profile (nick, avatar, phone, sex) or errno / errmsg.
 */
public interface UserInfoCallback {
    void onStart();

    void onResult(boolean success, Bundle result);
}
