package task;

import account.auth.LoginLauncher;

/**
 * The work that waits for the user to sign in: once the sign-in screen closes signed in, the
 * callback that LoginLauncher keeps for the sign-in under way runs (LoginLauncher.launchLoginThen).
 */
public class LoginTaskManager {

    private static final LoginTaskManager INSTANCE = new LoginTaskManager();

    public static LoginTaskManager getInstance() {
        return INSTANCE;
    }

    public void onLoginSuccess() {
        LoginLauncher.finishPendingLogin(true);
    }
}
