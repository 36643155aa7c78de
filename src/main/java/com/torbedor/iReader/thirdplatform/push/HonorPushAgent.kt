/*
 * Registers with the Honor push channel, keeps the token it gets back, and uploads that token to
 * the server. register() returns early if the agent is already enabled or is outside the main
 * process. It calls registerAgent() when the device lacks Honor support, when the token is null or
 * empty, or when the request fails. enablePush and disablePush calls made before a token exists
 * are stored as pending flags and replayed once the token arrives. setAlias does nothing until
 * then, and its upload results are reported to PushConfigManager with this agent.
 */
package com.torbedor.iReader.thirdplatform.push

import android.content.Context
import com.vellelor.cata.zyts.R
import com.vellelor.cata.zyts.config.ConfigSwitch
import com.heytap.msp.push.HeytapPushManager
import com.hihonor.push.sdk.HonorPushCallback
import com.hihonor.push.sdk.HonorPushClient
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.message.data.ActionCallback
import com.torbedor.iReader.tools.LOG

/**
 * honor 通道
 */
class HonorPushAgent(): PushAgent2() {
    companion object{
        const val TAG :String= "push_HonorPushAgent"
    }

    // 等注册成功拿到token后再处理
    private var pendingNotificationOn = false
    /**
     * When both flags are set, the off request wins once registration succeeds.
     */
    private var pendingNotificationOff = false

    private var pushToken: String? = null

    /**
     * Guards setAlias, enablePush and disablePush. It is set true only by a non-empty token or by
     * the token constructor.
     */
    private  var enabled :Boolean = false // 标识是否注册成功

    /**
     * Builds an agent that already holds a token, so register() returns at once and setAlias can
     * upload immediately.
     */
    constructor(pushToken: String) : this() {
        this.pushToken = pushToken
        enabled = true
    }


    /**
     * Chooses MiPushAgent when ConfigSwitch.useMiPush() is on, and HuaweiPushAgent otherwise.
     */
    override fun getFallbackAgent(): PushAgent2 {

        return  if (ConfigSwitch.useMiPush()) return  MiPushAgent()
        else  HuaweiPushAgent()

    }

    override fun register(context: Context) {
        if(enabled)return

        LOG.I(TAG,"尝试使用荣耀通道")

        // Only the main process initialises Honor push; other processes return without calling
        // registerAgent().
        if (!IreaderApplication.isMainProcess) {
            LOG.E(TAG, "当前进程不是主进程，不必初始化荣耀通道")
            return
        }

        if (!HonorPushClient.getInstance().checkSupportHonorPush(APP.getAppContext())) {
            LOG.E(TAG, "当前设备不支持荣耀push通道，切换华为通道")
            registerAgent()
            return
        }

        // 初始化HonorPush
        HonorPushClient.getInstance().init(APP.getAppContext(), true)
        LOG.E(TAG, "荣耀push初始化成功，准备获取token")
         HonorPushClient.getInstance()
            .getPushToken(object : HonorPushCallback<String> {
                     override fun onSuccess(token: String?) {
                        // Null and empty tokens both count as failure and take the same
                        // registerAgent() path as onFailure.
                        if (token == null) {
                            LOG.I(TAG, "获取荣耀token成功，token为空，尝试使用华为通道")
                            registerAgent()
                        } else if (token.isEmpty()) {
                            LOG.I(TAG, "获取荣耀token成功，token为空，长度为0，尝试使用华为通道")
                            registerAgent()
                        } else {
                            LOG.I(TAG, "获取荣耀token成功，token不为空，$token")
                            // Token and enabled are set before the pending replay, so enablePush
                            // and disablePush pass their guard instead of queuing the request
                            // again.
                            pushToken = token
                            enabled = true
                            if (pendingNotificationOff) {
                                disablePush(context)
                            } else if (pendingNotificationOn) {
                                enablePush(context)
                            } else {
                               // Reached only when no notification request was queued before the
                               // token arrived.
                               HeytapPushManager.getPushStatus()
                            }
                            // Both calls run after enabled is true, so any setAlias call they lead
                            // to passes its guard.
                            PushConfigManager.getInstance().onAgentRegistered()
                            PushAliasManager.getInstance().bindAlias()
                        }

                     }

                     override fun onFailure(errorCode: Int, errorString: String) {
                        LOG.I(TAG, "获取荣耀token失败，errorCode: $errorCode, 尝试使用华为通道")
                        registerAgent()
                     }
            })
    }

    override fun setAlias(context: Context?, alias: String?) {
        if (!enabled)return

        LOG.I(TAG, "通知服务端，使用荣耀通道，token为：$pushToken")
        PushAliasManager.getInstance().uploadToken(getAppKey(),pushToken,getPlatformName(),object :ActionCallback<Any>{
            override fun onActionFailed(o: Any?) {
                PushConfigManager.getInstance().onAliasResult(this@HonorPushAgent, false)
                // The failure payload is added to the message only when it is a String, and
                // attached as the throwable only when it is an Exception.
                LOG.E(TAG, "通知服务端使用荣耀通道失败${if(o is String) ":$o" else""}", o as? Exception)

            }

            override fun onActionSuccess(o: Any?) {
                PushConfigManager.getInstance().onAliasResult(this@HonorPushAgent, true)
                LOG.I(TAG, "通知服务端使用荣耀通道成功");
            }
        })
    }

    /**
     * TurnOnCallback and TurnOffCallback only log the SDK outcome and change no agent state.
     */
    internal class TurnOnCallback : HonorPushCallback<Void> {
        override fun onSuccess(void: Void?) {
            LOG.I(TAG, "荣耀应用通知栏打开成功")
        }

        override fun onFailure(errorCode: Int, errorString: String) {
            LOG.E(TAG, "荣耀通知栏打开失败，errorCode: $errorCode, errorString: $errorString")
        }
    }

    internal class TurnOffCallback : HonorPushCallback<Void> {
        override fun onSuccess(void: Void?) {
            LOG.I(TAG, "荣耀应用通知栏关闭成功")
        }

        override fun onFailure(errorCode: Int, errorString: String) {
            LOG.E(TAG, "荣耀通知栏关闭失败，errorCode: $errorCode, errorString: $errorString")
        }
    }

    /**
     * Before registration this only records the request, and register() replays it later.
     */
    override fun enablePush(context: Context) {
        if (!enabled) {
            pendingNotificationOn = true
            return
        }
        LOG.I(TAG, "打开荣耀通知栏状态")
        HonorPushClient.getInstance()
            .turnOnNotificationCenter(TurnOnCallback())
    }

    override fun disablePush(context: Context) {
        if (!enabled) {
            pendingNotificationOff = true
            return
        }
        LOG.I(TAG, "关闭荣耀通知栏状态")
        HonorPushClient.getInstance()
            .turnOffNotificationCenter(TurnOffCallback())
    }

    override fun getAppKey(): String {
        return  APP.getString(R.string.app_key);
    }

    override fun getPlatformName(): String {
       return "honor"
    }

    override fun getPlatformId(): Int {
        return 12;
    }
}
