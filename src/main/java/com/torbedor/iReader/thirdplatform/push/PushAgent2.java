/*
 * Base class for push platform agents: subclasses supply the platform name, app key, id, alias
 * binding and push toggles, while the lifecycle hooks do nothing by default.
 */
package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;

public abstract class PushAgent2 {
    public void registerAgent() {
        // Hands the active role to this agent's fallback; with the default getFallbackAgent, that
        // fallback is null.
        PushConfigManager.getInstance().setActiveAgent(getFallbackAgent());
    }

    public PushAgent2 getFallbackAgent() {
        return null;
    }

    public abstract String getPlatformName();

    public abstract String getAppKey();

    public void register(Context context) {
    }

    public void bindAlias(Context context, String alias) {
    }

    public abstract void setAlias(Context context, String alias);

    public abstract void enablePush(Context context);

    public void onPushReady() {
    }

    public abstract void disablePush(Context context);

    public void onAppStart(Context context) {
    }

    public void onAppStop(Context context) {
    }

    public abstract int getPlatformId();
}
