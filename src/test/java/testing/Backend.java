package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.account.LoginCallback;
import com.torbedor.iReader.account.LoginRequest;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the app without its start-up, waiting for the backend replacement's answers,
 * and signing in.
 */
public final class Backend {

    private Backend() {
    }

    /**
     * An IreaderApplication on the test's application context: it stands for the app (its
     * getInstance(), its handler) without the app's start-up.
     */
    public static IreaderApplication bareApplication() {
        Application base = RuntimeEnvironment.getApplication();
        APP.onApplicationAttachBaseContext(base);
        IreaderApplication app = new IreaderApplication();
        ReflectionHelpers.setField(ContextWrapper.class, app, "mBase", base);
        app.mHandler = new Handler(Looper.getMainLooper());
        IreaderApplication.instance = app;
        return app;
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
