package share;

import com.torbedor.iReader.Platform.Share.ShareListener;

/**
 * A share that needs the user signed in: it opens the sign-in screen and is told when that screen
 * closes, to go on with the share (a share overrides onLoginFinish).
 */
public class LoginShareBase extends ShareListener {

    public void onLoginFinish() {
    }
}
