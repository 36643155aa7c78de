/*
 * Builds Android IntentFilter objects for broadcast actions and holds the action strings the app
 * broadcasts, two of which carry a VersionCode annotation; a singleton INSTANCE sits beside the
 * static members.
 */
package app.support;

import kotlin.jvm.internal.Intrinsics;

import android.content.IntentFilter;

import com.torbedor.iReader.reject.VersionCode;

import org.jetbrains.annotations.NotNull;

public final class ActionFilters {
    @NotNull
    public static final ActionFilters INSTANCE = new ActionFilters();

    @NotNull
    @VersionCode(7415000)
    public static final String ACTION_VIP_BUY_SUCCESS = "action_vip_buy_success";
    @NotNull
    @VersionCode(7414900)
    public static final String ACTION_READ_HISTORY_INFO_CHANGE = "action_read_history_info_change";


    /**
     * Adds each given action to a new filter in argument order; with no arguments the filter has
     * no actions, so every intent fails its action test.
     */
    @NotNull
    public static IntentFilter createFilter(@NotNull String... action) {
        Intrinsics.checkNotNullParameter(action, "action");
        IntentFilter f = new IntentFilter();
        if (!(action.length == 0)) {
            for (String ac : action) {
                f.addAction(ac);
            }
        }
        return f;
    }
}
