package com.torbedor.iReader.module.proxy;

import android.os.Bundle;
import android.util.Log;

import com.torbedor.iReader.module.idriver.Callback;

/**
 * The app's side of a module (ads, book browser, ...) that a plug-in would provide. No module
 * plug-in is installed here, so a request is answered at once with a reply that says so:
 * "param_result" false and "param_error" naming the missing module.
 */
public abstract class Proxy {

    public static final String KEY_RESULT = "param_result";
    public static final String KEY_ERROR = "param_error";

    public abstract String getModuleId();

    public Bundle transact(Bundle bundle, Callback callback) {
        Bundle reply = noModuleReply(bundle);
        if (callback != null) {
            callback.onReply(reply);
        }
        return reply;
    }

    protected Bundle noModuleReply(Bundle request) {
        String command = request == null ? null : request.getString("transact_command");
        Log.i("Proxy", getModuleId() + ": no module plug-in here, \"" + command + "\" not served");
        Bundle reply = new Bundle();
        reply.putBoolean(KEY_RESULT, false);
        reply.putString(KEY_ERROR, "module " + getModuleId() + " not installed");
        if (command != null) {
            reply.putString("transact_command", command);
        }
        return reply;
    }
}
