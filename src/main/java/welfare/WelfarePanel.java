package welfare;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * The reader's welfare (reward task) panel: the welfare page, opened over the reading page, half
 * the screen high unless asked for the full screen.
 */
public class WelfarePanel {
    private final Activity activity;

    public WelfarePanel(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens the welfare page over the activity; fullScreen: the whole screen instead of the lower
     * half; withAnim: it slides in.
     */
    public void show(boolean fullScreen, boolean withAnim) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putBoolean("isHalfScreen", !fullScreen);
        extras.putBoolean("withAnim", withAnim);
        PluginRely.startActivityOrFragment(activity, URL.appendURLParam(URL.URL_ONLINE_WELFARE) + "&customNav=1", extras);
    }
}
