package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;
import android.os.Build;

import com.torbedor.iReader.tools.LOG;

import org.eclipse.paho.mqttv5.client.MqttHelper;

import norrevo.client.NorrevoPushAgent;

/**
 * Picks the push channel of the device's maker (Honor, Xiaomi, Huawei; any other: the fallback
 * channel) and keeps the one that is active: a channel that can't register hands over to its
 * fallback (setActiveAgent), and a channel that reports a token later takes over
 * (updatePushAgent). Once the active channel is registered it is told so and binds the user's
 * alias; the result of the last binding is kept. The app's own channels start with it: the socket
 * push (NorrevoPushAgent) and the long connection to the message broker (MqttHelper).
 */
public class PushConfigManager {
    private static final String TAG = "push_PushConfigManager";
    private static final PushConfigManager INSTANCE = new PushConfigManager();

    private Context context;
    private volatile PushAgent2 activeAgent;
    private volatile boolean aliasBound;

    public static PushConfigManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (this.context != null) {
            return;
        }
        this.context = context.getApplicationContext();
        setActiveAgent(agentForMaker(Build.MANUFACTURER));
        NorrevoPushAgent.getInstance().initPush();
        MqttHelper.Companion.init2schedule();
    }

    static PushAgent2 agentForMaker(String maker) {
        String m = maker == null ? "" : maker.toLowerCase();
        if (m.contains("honor")) {
            return new HonorPushAgent();
        } else if (m.contains("xiaomi") || m.contains("redmi")) {
            return new MiPushAgent();
        } else if (m.contains("huawei")) {
            return new HuaweiPushAgent();
        }
        return new FallbackPushAgent();
    }

    public Context getContext() {
        return context;
    }

    public PushAgent2 getActiveAgent() {
        return activeAgent;
    }

    /** Makes the agent the active channel and registers it; null (no fallback) is ignored. */
    public void setActiveAgent(PushAgent2 agent) {
        if (agent == null) {
            return;
        }
        LOG.I(TAG, "push channel: " + agent.getPlatformName());
        activeAgent = agent;
        aliasBound = false;
        agent.register(context);
    }

    /** A channel that is registered already (it has its token) becomes the active one. */
    public void updatePushAgent(PushAgent2 agent) {
        activeAgent = agent;
        aliasBound = false;
        onAgentRegistered();
        PushAliasManager.getInstance().bindAlias();
    }

    public String getPlatformName() {
        PushAgent2 agent = activeAgent;
        return agent == null ? "" : agent.getPlatformName();
    }

    public void onAgentRegistered() {
        PushAgent2 agent = activeAgent;
        if (agent != null) {
            LOG.I(TAG, "push channel ready: " + agent.getPlatformName());
            agent.onPushReady();
        }
    }

    public void onPushReady() {
        onAgentRegistered();
    }

    /** The result of binding the user's alias on a channel; only the active channel's counts. */
    public void onAliasResult(PushAgent2 agent, boolean success) {
        if (agent == activeAgent) {
            aliasBound = success;
        }
        LOG.I(TAG, "alias on " + agent.getPlatformName() + (success ? " bound" : " failed"));
    }

    public void notifyAliasResult(PushAgent2 agent, boolean success) {
        onAliasResult(agent, success);
    }

    public boolean isAliasBound() {
        return aliasBound;
    }
}
