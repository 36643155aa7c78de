/*
 * Tells the Sentry SDK whether it may send. Uploads stay blocked until FeatureSwitch first allows
 * them, and from then on only the device's connection status decides. Because connectionChecked
 * latches, a switch that later turns off no longer blocks sending.
 */
package app.sentry;

import android.content.Context;

import io.sentry.ILogger;
import io.sentry.android.core.internal.util.ConnectivityChecker;
import io.sentry.transport.ITransportGate;

import config.FeatureSwitch;

public class ConnectivityTransportGate implements ITransportGate {
    public final Context context;
    public final ILogger logger;
    public boolean connectionChecked;

    public ConnectivityTransportGate(Context context, ILogger logger) {
        this.context = context;
        this.logger = logger;
    }

    @Override
    public boolean isConnected() {
        // 开关放行一次后，之后只看网络状态
        if (!this.connectionChecked) {
            if (!FeatureSwitch.isUploadAllowed()) {
                return false;
            }
            this.connectionChecked = true;
        }

        ConnectivityChecker.Status connectionStatus = ConnectivityChecker.getConnectionStatus(this.context, this.logger);
        return isUsableStatus(connectionStatus);
    }

    /**
     * An unknown status and a missing network-state permission both count as usable, so only a
     * definite non-connected status blocks sending.
     */
    public boolean isUsableStatus(ConnectivityChecker.Status status) {
        switch (status) {
            case CONNECTED:
            case UNKNOWN:
            case NO_PERMISSION:
                return true;
            default:
                return false;
        }
    }
}
