/*
 * Boots the app under Robolectric against a local stub backend and prints the launcher activity's
 * visible view tree to standard output. Before any test, the class setup starts the stub server
 * and publishes its HTTP and MQTT addresses as system properties. After all tests, teardown stops
 * it. The single test finds the launcher activity through the manifest's launch intent, drives it
 * through its lifecycle and drains the main looper. It then walks the views depth-first.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Starts the app: the backend replacement, the Application from the manifest, then the launcher
 * activity through create, start and resume; prints the screen it shows. Run with
 * {@code mvn -q test -Dtest=Launch}.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @BeforeClass
    public static void startServer() {
        // The properties are set before the test body runs, so code that reads them during launch
        // finds the stub's addresses.
        System.setProperty("zyts.server.url", StubServer.start());
        System.setProperty("zyts.mqtt.url", StubServer.mqttUrl());
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // Null when no manifest activity answers the launch intent; the test then ends without
        // failing.
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (main == null) {
            System.out.println("The manifest names no launcher activity.");
            return;
        }
        Class<? extends Activity> cls = Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, main).create().start().resume().visible().get();
        // Runs the tasks the activity posted to the main looper while starting, so views they add
        // appear in the dump.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Launcher: " + cls.getName());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = " #" + view.getId();
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level of depth adds two spaces of indent.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
