package bc;

import android.content.Context;

import com.torbedor.iReader.online.JavascriptAction;

/**
 * Runs a command that reaches the app from outside a web page (the "msg" of a clicked push) the
 * way the app runs its own commands: through the command bridge, JavascriptAction, which takes a
 * JSON command {"Action": name, "Data": {...}}.
 */
public class JsCommandHelper {

    public static void handleCommand(Context context, String command, String from) {
        new JavascriptAction().do_command(command);
    }
}
