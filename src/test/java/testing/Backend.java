package testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.account.LoginCallback;
import com.torbedor.iReader.account.LoginRequest;
import com.torbedor.iReader.account.LoginType;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** What the tests against the backend replacement share: waiting for answers, and signing in. */
public final class Backend {

    private Backend() {
    }

    /** Runs the main looper until done holds, for ten seconds at the most. */
    public static void idleUntil(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits (running the main looper) until ref is set. */
    public static <T> T await(AtomicReference<T> ref) throws Exception {
        idleUntil(() -> ref.get() != null);
        return ref.get();
    }

    /** Signs in by user name and password through the app's LoginRequest; the server's code (0 on success). */
    public static int signIn(String user, String password) throws Exception {
        final AtomicReference<Integer> code = new AtomicReference<>();
        LoginRequest request = new LoginRequest();
        request.setCallback(new LoginCallback() {
            public void onStart() {
            }

            public void onLoginResult(boolean success, String response, int c, String message, String pcodeSid,
                                      boolean newlyBound, boolean merged) {
                code.set(success ? 0 : c);
            }
        });
        request.login(LoginType.TorbedorId, user, password, null);
        return await(code);
    }
}
