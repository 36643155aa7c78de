/*
 * Keeps one process-wide MQTT v5 client for the app. It connects on a background coroutine,
 * subscribes to two common topics once a connection completes, and retries through a main-thread
 * Handler that checks the connection every 20 seconds. The config, the client, the isConnecting
 * flag and the lifecycle callback live in the companion object and are shared by every path.
 * Callers start with init or init2schedule, which must run before any connect: each connect path
 * first calls isLegal, and isLegal rejects a null config. close clears that state, and
 * switchAccount runs close then init.
 */
package org.eclipse.paho.mqttv5.client

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.vellelor.cata.zyts.conditional.ExecutedElseResult
import com.vellelor.cata.zyts.conditional.NoOpElseResult
import com.torbedor.iReader.DB.SPHelper
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.AppConfig
import com.torbedor.iReader.app.DeviceInfor
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.module.proxy.CommonProxy
import com.torbedor.iReader.module.proxy.ProxyFactory
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.eclipse.paho.mqttv5.client.topic.ITopicListener
import org.eclipse.paho.mqttv5.client.topic.TopicManager
import org.eclipse.paho.mqttv5.common.AppUtil
import org.eclipse.paho.mqttv5.common.CommonActivityLifecycleCallbacks
import org.eclipse.paho.mqttv5.common.MqttMessage

/**
 * Stateless wrapper: all state and behaviour are in the companion object, so callers use the
 * static-style members directly.
 */
class MqttHelper {

    companion object {

        // ================================================================================ 参数定义
        const val TAG = "MQTT_Helper"
        /**
         * The single message code posted to sHandler; every retry and poll uses it.
         */
        private const val MSG_CHECK_CONNECT = 0x5800

        /**
         * Set under the companion lock by connectMQTTInner to claim a connect attempt. It is
         * cleared by close, by a failed connect, and by isMQTTConnectOK when the client is not
         * connected.
         */
        @Volatile
        private var isConnecting: Boolean = false

        /**
         * Set by connectAndRegister and nulled by close. isLegal fails while it is null, so
         * nothing can connect after close until init runs again.
         */
        @Volatile
        private var sMqttInitConfig: IMqttInitConfig? = null
        /**
         * Kept so close can unregister it and registerCallback can reuse the same object.
         */
        private var sLifecycleCallbacks: CommonActivityLifecycleCallbacks? = null

        /**
         * Created lazily on the first connectMQTTInner and reused after that; close nulls it so
         * the next connect builds a fresh one.
         */
        @Volatile
        private var sMqttAsyncClient: MqttAsyncClient? = null

        /**
         * Parent of every launched coroutine. A SupervisorJob means one failing child does not
         * cancel the others, and close cancels only the children, so later launches still work.
         */
        private val sJob = SupervisorJob()

        /**
         * Runs on the main looper. Each MSG_CHECK_CONNECT triggers scheduleCheckMqttConnectAndNow,
         * which posts the next message first, so once started the check repeats every 20 seconds.
         */
        private val sHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    MSG_CHECK_CONNECT -> {
                        LOG.E(TAG, "handleMessage: 间隔20秒, start checkMqttConnect")
                        scheduleCheckMqttConnectAndNow()
                    }
                }
            }
        }

        /**
         * Catches uncaught errors from launched coroutines and logs them by blocking briefly on
         * the main dispatcher.
         */
        private val sExceptionHandler: CoroutineExceptionHandler by lazy {
            CoroutineExceptionHandler { _, e ->
                runBlocking(Dispatchers.Main) {
                    LOG.E(TAG, "run: " + e)
                    LOG.e(e)
                }
            }
        }


        /**
         * Gate for every connect path. It checks, in order, the network, the config, the info
         * provider and non-empty clientId, username and password. The first check that fails is
         * logged and returns false.
         */
        private fun isLegal(): Boolean {
            if (!Util.isNetWorkAvailable(APP.getAppContext())) {
                LOG.E(TAG, "connectMQTTInner: run: 应用网络无连接")
                return false
            }

            if (sMqttInitConfig == null) {
                LOG.E(TAG, "connectMQTTInner: Mqtt配置为空 -> IMqttInitConfig is null, return")
                return false
            }

            val config = sMqttInitConfig!!
            val mqttInfoProvider = config.mqttInfoProvider
            if (mqttInfoProvider == null) {
                LOG.E(TAG, "connectMQTTInner: Mqtt信息为空 -> IMqttInfoProvider is null, return")
                return false
            }

            if (TextUtils.isEmpty(mqttInfoProvider.clientId())) {
                LOG.E(TAG, "connectMQTTInner: clientId is null, return")
                return false
            }

            if (TextUtils.isEmpty(mqttInfoProvider.username())) {
                LOG.E(TAG, "connectMQTTInner: username is null, return")
                return false
            }

            if (TextUtils.isEmpty(mqttInfoProvider.password())) {
                LOG.E(TAG, "connectMQTTInner: token is null, return")
                return false
            }

            return true
        }

        private fun startConnect() {
            isConnecting = true
        }

        private fun endConnect() {
            isConnecting = false
        }

        // ================================================================================ 建立连接
        @JvmOverloads
        fun close(force: Boolean = false) {
            // Teardown order: unregister the lifecycle callback and drop the config first, so
            // callbacks or polls that fire meanwhile fail isLegal. Then disconnect, ignoring
            // errors so close(force) still runs, and finally cancel running coroutines.
            try {
                sLifecycleCallbacks?.let {
                    LOG.E(TAG, "close: 取消页面监听")
                    IreaderApplication.getInstance().unregisterActivityLifecycleCallbacks(it)
                }
                sLifecycleCallbacks = null

                sMqttInitConfig = null

                sMqttAsyncClient?.also {
                    try {
                        try {
                            it.disconnect()
                        } catch (e: Throwable) {
                            LOG.e(e)
                        }
                        it.close(force)
                    } finally {
                        // In finally, so the flag and the client reference are reset even if
                        // close(force) throws.
                        endConnect()
                        sMqttAsyncClient = null
                    }
                    LOG.E(TAG, "close: MqttAsyncClient，断开连接，关闭服务")
                } ?: LOG.E(TAG, "close: MqttAsyncClient对象为空，无需断开连接，关闭服务")
                sMqttAsyncClient = null

                sJob.cancelChildren()
            } catch (e: Throwable) {
                LOG.e(e)
            }
        }

        /**
         * Requires Android 7.0 (API 24). The config must be stored before connectMQTT2Thread,
         * because that method's isLegal reads it.
         */
        private fun connectAndRegister(mqttInitConfig: IMqttInitConfig) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                LOG.E(TAG, "init: android7.0 以下不支持")
                return
            }

            LOG.E(TAG, "init: start initialization")

            // 添加MQTT配置信息
            sMqttInitConfig = mqttInitConfig

            // 是否已连接
            connectMQTT2Thread()

            // 注册监听，根据前后台，重新进行连接判断
            registerCallback()
        }

        /**
         * Validates on the caller's thread, then checks and connects on a Default-dispatcher
         * coroutine, because the connect path blocks on token waits.
         */
        fun connectMQTT2Thread() {
            if (!isLegal()) return

            GlobalScope.launch(sJob + sExceptionHandler) {
                // 是否已连接
                val isCon = isMQTTConnectOK()
                // 未连接，进行连接
                if (!isCon) {
                    connectMQTTInner()
                }
            }
        }

        /**
         * Blocks until the connect and a QoS 1 publish both finish. Any exception resets
         * isConnecting and schedules a check 20 seconds later.
         */
        private fun connectMQTTInner() {
            try {
                // The check-and-set runs under the companion lock. Example: two coroutines arrive
                // together; the first reads false and sets true, and the second reads true and
                // returns without connecting.
                val alreadyConnecting = synchronized(this) {
                    val connecting = isConnecting
                    // 开始连接
                    if (!connecting) startConnect()
                    connecting
                }
                if (alreadyConnecting) {
                    LOG.E(TAG, "connectMQTTInner: 连接中，不再重复发起")
                    return
                }

                // MQTT配置信息
                val config = sMqttInitConfig!!

                // A null or empty serverURI falls back to a built-in websocket URI, chosen as the
                // test or production one by config.isTest.
                val serverUri = if (config.serverURI.isNullOrEmpty()) {
                    if (config.isTest) {
                        "ws://mqtt-test.example/proxy/open/connect"
                    } else {
                        "wss://mqtt.example/proxy/open/connect"
                    }
                } else {
                    config.serverURI
                }

                // 获取客户端id
                val clientId = config.mqttInfoProvider.clientId()
                LOG.E(
                    TAG,
                    "connectMQTTInner: start collecting j : " + config.getMqttInfoProvider().username()
                )

                // 创建连接配置
                val options = MqttConnectionOptionsBuilder()
                    .serverURI(serverUri)
                    .automaticReconnect(config.isAutomaticReconnect)
                    .cleanStart(config.isCleanStart)
                    .connectionTimeout(config.connectionTimeout)
                    .keepAliveInterval(config.keepAliveInterval)
                    .username(config.getMqttInfoProvider().username())
                    .password(config.getMqttInfoProvider().password().toByteArray())
                    .build()
                    .also {
                        it.setCustomWebSocketHeaders(config.getCustomWebSocketHeaders())
                    }

                // The client is built only once with a HandlerPingSender; later attempts reuse it
                // with the freshly built options.
                if (sMqttAsyncClient == null) {
                    sMqttAsyncClient = MqttAsyncClient(
                        serverUri,
                        clientId,
                        null,
                        HandlerPingSender(),
                        null
                    )
                    LOG.E(TAG, "Connecting to broker -- $serverUri")
                }

                // The callback is set again on each attempt. A completed connect, including an
                // automatic reconnect, subscribes the common topics, and a lost connection
                // schedules a check in 20 seconds.
                sMqttAsyncClient!!.setCallback(object : MqttCallbackAdapter() {
                    override fun connectComplete(reconnect: Boolean, serverURI: String?) {
                        LOG.E(TAG, "onSuccess, reconnect - $reconnect, severURI - $serverURI")

                        subscribeCommon()
                    }

                    override fun connectionLost(cause: Throwable?) {
                        LOG.E(TAG, "onFailure, cause - $cause")

                        scheduleCheckMqttConnect("MQTT Client connectionLost")
                    }
                })
                // The listener only logs. Success or failure is taken from the token wait below,
                // which throws into the catch on failure.
                val connectToken = sMqttAsyncClient!!.connect(
                    options,
                    null,
                    object : IMqttActionListener {
                        override fun onSuccess(token: IMqttToken?) {
                            LOG.E(TAG, "onSuccess")
                        }

                        override fun onFailure(token: IMqttToken?, exception: Throwable?) {
                            LOG.E(TAG, "onFailure - reason")
                        }
                    }
                )
                LOG.E(TAG, "end connect ... ")

                // Blocks this coroutine's thread until the connect resolves.
                connectToken.waitForCompletion()

                // 发布消息
                val message =
                    MqttMessage("发布的消息".toByteArray()).apply {
                        this.qos = 1
                    }
                // Publishes at QoS 1 and waits for completion, so a publish failure also takes the
                // catch path.
                sMqttAsyncClient!!.publish("发布的topic", message).waitForCompletion()
            } catch (e: Exception) {
                LOG.E(
                    TAG,
                    "connection msg: ${e.message}, loc: ${e.localizedMessage}, cause: ${e.cause}"
                )
                // Clears the flag before scheduling, so the next check is allowed to start a new
                // connect.
                endConnect()
                scheduleCheckMqttConnect("连接异常")
                LOG.e(e)
            }
        }

        /**
         * Returns true when a connect is already underway or the client is connected, meaning no
         * new connect is needed. It returns false for a missing or disconnected client.
         */
        private fun isMQTTConnectOK(): Boolean {
            if (sMqttAsyncClient == null) {
                LOG.E(TAG, "isMQTTConnectOK: MqttAsyncClient is null, return false")
                return false
            }

            // A client still connecting counts as OK, so callers do not start a second connect on
            // top of it.
            if (sMqttAsyncClient!!.isConnecting) {
                LOG.E(TAG, "isMQTTConnectOK: 正在连接中, 不再发起连接")
                return true
            }

            // A disconnected client clears isConnecting so connectMQTTInner can claim it again.
            if (!sMqttAsyncClient!!.isConnected) {
                endConnect()
                LOG.E(TAG, "isMQTTConnectOK: 未连接, 发起连接，并重置开关状态：${isConnecting}")
                // 停止自动重连
                try {
                    // Stops the client's own reconnect cycle so it does not run alongside the
                    // connect the caller is about to start. Errors are only logged.
                    sMqttAsyncClient!!.stopReconnectCycle()
                } catch (e: Throwable) {
                    LOG.e(e)
                }

                return false
            }

            // While connected, the ping sender is restarted if it has nothing scheduled, so
            // keep-alive pings resume.
            if (sMqttAsyncClient!!.isConnected) {
                // 如果正常，ping稍微处理下
                if (!sMqttAsyncClient!!.pingSender.hasScheduled()) {
                    LOG.E(TAG, "isMQTTConnectOK: (hasScheduled - false) 连接正常, 不再发起连接")
                    // 【未注册】的话 启动ping
                    sMqttAsyncClient!!.pingSender.start()
                } else {
                    LOG.E(TAG, "isMQTTConnectOK: (hasScheduled - true) 连接正常, 不再发起连接")
                }
                return true
            }

            LOG.E(TAG, "isMQTTConnectOK: 连接状态未知, 尝试发起连接")
            return false
        }


        /**
         * Both topics are prefixed with the APK package name, so each app build uses its own topic
         * tree.
         */
        private fun subscribeCommon() {
            subscribe(DeviceInfor.getApkPackageName() + "/common/common") { message ->
                    LOG.E(TAG, "common - messageArrived: $message")
                }


            // Dialog payloads are handed off through shared preferences and a proxy command rather
            // than processed here.
            subscribe(DeviceInfor.getApkPackageName() + "/global/dialog") { message ->
                    LOG.E(TAG, "dialog - messageArrived: $message")

                    try {
                        // If the proxy is null, the apply block is skipped and the payload is not
                        // saved. Any error is logged and dropped.
                        val proxy = ProxyFactory.createProxy(CommonProxy::class.java) as CommonProxy?
                        proxy?.apply {
                            // The payload is stored under this key before transact, so the command
                            // can read it.
                            SPHelper.getInstance().putString("SP_MQTT_DIALOG_DATA", message)

                            val bundle = Bundle()
                            bundle.putString("transact_command", "parse_mqtt_dialog_data")
                            this.transact(bundle, null)
                            LOG.E(TAG, "subscribe: global dialog save success")
                        }
                    } catch (t: Throwable) {
                        LOG.E(TAG, "subscribe: global dialog save data error")
                    }
                }
        }
        // ================================================================================ 对外接口
        /**
         * 长连接开关开启时，建立连接并注册页面监听
         */
        fun init() {
            // Returns early below Android 7.0, the same limit connectAndRegister enforces.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                LOG.E(TAG, "init: android7.0 以下不支持")
                return
            }

            // With long connection enabled, a config carrying a custom websocket header is built
            // and connected. The orElse block holds the close(true) shutdown, and the result
            // object chosen in each branch decides whether it runs.
            val enabled = AppConfig.isLongConnectionEnabled()
            val result = if (enabled) {
                val builder = IMqttInitConfig.Builder()
                val customWebSocketHeaders = HashMap<String, String>()
                customWebSocketHeaders["X-App-Id"] = "YOUR_APP_ID"
                builder.setCustomWebSocketHeaders(customWebSocketHeaders)

                connectAndRegister(builder.build())
                NoOpElseResult(enabled)
            } else {
                ExecutedElseResult(enabled)
            }
            result.orElse {
                LOG.E(TAG, "return from MqttManager: AppConfig.jBjjNjNBB() is false")
                // 关闭长连接
                close(true)
            }
        }

        /**
         * 初始化 & 开启间隔20秒轮询连接
         */
        fun init2schedule() {
            // After init, a first check is posted 20 seconds out; each check then posts the next
            // one.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                LOG.E(TAG, "init: android7.0 以下不支持")
                return
            }

            // 初始化
            init()
            // 开启20秒轮询连接
            scheduleCheckMqttConnect("长连接配置开启，开启定时轮训")
        }

        /**
         * 账号切换
         */
        fun switchAccount() {
            // A null config means init never ran or close already ran, so there is no session to
            // switch.
            if (sMqttInitConfig == null) {
                LOG.E(TAG, "switchAccount: 配置信息为空，尚未发起初始化，信息无需切换")
                return
            }

            LOG.E(TAG, "switchAccount: start")
            // 关闭MQTT
            close(true)
            // 重新初始化
            init()
        }

        /**
         * Only takes effect when a client already exists; otherwise the call does nothing.
         */
        fun setClientId(clientId: String?) {
            sMqttAsyncClient?.setClientId(clientId)
        }

        fun subscribe(topic: String?, topicListener: ITopicListener?) {
            // Runs on a coroutine because it may call the blocking connect path.
            GlobalScope.launch(sJob + sExceptionHandler) {
                subscribeInner(topic, topicListener)
            }
        }

        private fun subscribeInner(topic: String?, topicListener: ITopicListener?) {
            // TopicManager records the topic and listener; a null result ends the call before any
            // network work.
            val topicBean = TopicManager.getInstance().subscribe(topic, topicListener) ?: return

            // 是否已连接
            val isCon = isMQTTConnectOK()
            // isMQTTConnectOK also returns true while a connect is underway. In that case the
            // subscribe call can throw, and the error is only logged.
            if (isCon) {
                try {
                    sMqttAsyncClient!!.subscribe(topicBean.topic, topicBean.qos)
                    LOG.E(TAG, "subscribe: success")
                } catch (t: Throwable) {
                    LOG.E(TAG, "subscribe: $t")
                    LOG.e(t)
                }
            } else {
                // 未连接，进行连接
                LOG.E(TAG, "subscribe: run: start connectMQTT")
                // When not connected, the subscription is not sent here; this only starts a
                // connect, after passing isLegal.
                if (!isLegal()) return
                connectMQTTInner()
            }
        }

        /**
         * Reuses the stored callback object if one exists, otherwise creates it and stores it.
         * Either way it is registered with the application.
         */
        private fun registerCallback() {
            AppUtil.initDebug(IreaderApplication.getInstance());

            val callback = sLifecycleCallbacks ?: object : CommonActivityLifecycleCallbacks() {
                // When a page resumes with long connection on and a connect in progress, only the
                // 20-second check is pushed back. Otherwise the check is rescheduled and also run
                // immediately.
                override fun onActivityResumed(activity: Activity) {
                    super.onActivityResumed(activity)
                    if (AppConfig.isLongConnectionEnabled()) {
                        if (isConnecting) {
                            scheduleCheckMqttConnect("onActivityResumed：页面执行onResume->页面可见，连接中，不再重复发起连接")
                        } else {
                            LOG.E(
                                "MQTT_CommonLifecycle",
                                "onActivityResumed: start scheduleCheckMqttConnectAndNow"
                            )
                            scheduleCheckMqttConnectAndNow()
                        }
                    } else {
                        LOG.E(
                            "MQTT_CommonLifecycle",
                            "onActivityResumed: 前台可见，长连接开关配置为空，不发起连接"
                        )
                    }
                }

                override fun onAppBackground() {
                    LOG.E("MQTT_CommonLifecycle", "onAppBackground: 置于后台")
                }

                // On return to foreground with long connection on, a connect starts unless one is
                // already underway, in which case only the check is scheduled.
                override fun onAppForeground() {
                    LOG.E("MQTT_CommonLifecycle", "onAppForeground: 前台可见，start tryConnectMqtt")
                    if (AppConfig.isLongConnectionEnabled()) {
                        if (isConnecting) {
                            scheduleCheckMqttConnect("前台可见，连接中，不再重复发起连接")
                        } else {
                            LOG.E("MQTT_CommonLifecycle", "onAppForeground: 前台可见，未连接，发起连接")
                            connectMQTT2Thread()
                        }
                    } else {
                        LOG.E("MQTT_CommonLifecycle", "onAppForeground: 前台可见，长连接开关配置为空，不发起连接")
                    }
                }
            }.also {
                sLifecycleCallbacks = it
            }

            IreaderApplication.getInstance().registerActivityLifecycleCallbacks(callback);
        }

        /**
         * Removing pending messages first keeps a single pending check. Example: three calls
         * within a second leave one message, due 20 seconds after the last call.
         */
        private fun scheduleCheckMqttConnect(msg: String) {
            LOG.E(TAG, "scheduleCheckMqttConnect: $msg，发送20S后重连消息")

            sHandler.removeMessages(MSG_CHECK_CONNECT)
            sHandler.sendEmptyMessageDelayed(MSG_CHECK_CONNECT, 1000 * 20L)
        }

        /**
         * The next check is posted before isLegal, so the 20-second cycle keeps running even when
         * this pass is skipped.
         */
        private fun scheduleCheckMqttConnectAndNow() {
            LOG.E(TAG, "scheduleCheckMqttConnectAndNow: 发送20S后重连消息")
            sHandler.removeMessages(MSG_CHECK_CONNECT)
            sHandler.sendEmptyMessageDelayed(MSG_CHECK_CONNECT, 1000 * 20L)

            if (!isLegal()) return

            GlobalScope.launch(sJob + sExceptionHandler) {
                // Connects only while the app is in the foreground. A background pass does
                // nothing, and a later pass retries.
                if (CommonActivityLifecycleCallbacks.isAppForeground()) {
                    LOG.E(TAG, "scheduleCheckMqttConnectAndNow: 应用前台，发起连接")
                    val isCon = isMQTTConnectOK()
                    if (!isCon) {
                        connectMQTTInner()
                    }
                } else {
                    LOG.E(TAG, "scheduleCheckMqttConnectAndNow: 应用后台，不发起连接")
                }
            }
        }
    }
}
