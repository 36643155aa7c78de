package plugin;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.module.idriver.ad.IPluginView;

/**
 * Commands the reader sends to its plug-in views (the coin count-down and the chapter reward)
 * through IPluginView.transact, and the count-down's timer state as the plug-in last told it.
 */
public class PluginViewHelper {

    private static volatile boolean timerRunning;

    /** Sends the numbered count-down command (2 resume, 3 pause, 7 release) to the view. */
    public static void sendCommand(IPluginView view, int command) {
        if (view == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "command_count_down");
        bundle.putInt("param_command", command);
        Bundle reply = view.transact(bundle, null);
        if (reply != null && reply.containsKey("param_timer_running")) {
            timerRunning = reply.getBoolean("param_timer_running");
        } else if (command == 2) {
            timerRunning = true;
        } else if (command == 3 || command == 7) {
            timerRunning = false;
        }
    }

    /** Whether the count-down timer runs, as the last command or reply left it. */
    public static boolean isTimerRunning() {
        return timerRunning;
    }

    /** Tells the chapter-reward view its status and the seconds left. */
    public static void setRewardState(IPluginView view, int status, int time) {
        if (view == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "command_chapterreward_state");
        bundle.putInt("param_status", status);
        bundle.putInt("param_time", time);
        view.transact(bundle, null);
    }

    /** Hides the chapter-reward view. */
    public static void hide(IPluginView view) {
        if (view instanceof View) {
            ((View) view).setVisibility(View.GONE);
        }
    }
}
