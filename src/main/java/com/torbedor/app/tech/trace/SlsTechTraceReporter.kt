package com.torbedor.app.tech.trace

import android.content.Context
import com.torbedor.app.tech.trace.api.TraceEvent
import com.torbedor.iReader.app.URL
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Uploads the tech-trace events (TraceEvent.report) to the log service, as its web-tracking API
 * takes them: POST {"__topic__", "__source__", "__logs__": [...]} to
 * LOG_HOST/logstores/LOGSTORE/track. Each log is the event's fields plus the static properties and
 * the dynamic ones of the moment of upload, all as strings. It sends every FLUSH_SECONDS, and at
 * once when an event asks so; a batch that fails to send is kept and sent with the next one.
 */
object SlsTechTraceReporter {

    /** The log service, on the app's log host (the backend replacement serves it). */
    const val LOG_HOST = URL.URL_BASE_ZY_SENSORS_LOG
    const val FLUSH_SECONDS = 10L
    private const val MAX_KEPT = 1000

    /** Where the logs go; init's configure block may change them. */
    class Target {
        var topic: String = ""
            private set
        var project: String = "tech-trace"
            private set
        var logstore: String = "eva_tech_trace"
            private set

        fun setTopic(topic: String) {
            this.topic = topic
        }

        fun setProject(project: String) {
            this.project = project
        }

        fun setLogstore(logstore: String) {
            this.logstore = logstore
        }
    }

    private var logger: ((Int, String, String, Throwable?) -> Unit)? = null
    private var staticProperties = JSONObject()
    private var dynamicProvider: (() -> JSONObject)? = null
    private var requestProvider: RequestProvider? = null
    private var resultListener: ((Int, String?, String?, Int, Int) -> Unit)? = null
    private var executor: ScheduledExecutorService? = null
    private var initialized = false
    private var scheduled = false
    val target = Target()
    /** Logs built but not sent yet (a failed batch), oldest first. */
    private val kept = ArrayList<JSONObject>()

    fun setLogger(logger: (Int, String, String, Throwable?) -> Unit) {
        this.logger = logger
    }

    fun setStaticProperties(properties: JSONObject) {
        staticProperties = properties
    }

    fun setDynamicPropertiesProvider(provider: () -> JSONObject) {
        dynamicProvider = provider
    }

    fun setRequestProvider(provider: RequestProvider) {
        requestProvider = provider
    }

    /**
     * @param onResult told of each upload: HTTP code (-1 when none), request id, error, bytes
     * @param configure sets the topic, project and logstore
     */
    fun init(context: Context, onResult: (Int, String?, String?, Int, Int) -> Unit, configure: (Target.() -> Unit)?) {
        resultListener = onResult
        configure?.invoke(target)
        initialized = true
        schedule()
    }

    /** The thread that uploads; the periodic sending starts once init has run too. */
    fun setExecutor(executor: ScheduledExecutorService) {
        this.executor = executor
        schedule()
    }

    @Synchronized
    private fun schedule() {
        val ex = executor ?: return
        if (!initialized || scheduled) {
            return
        }
        scheduled = true
        ex.scheduleWithFixedDelay({ flush() }, 1, 1, TimeUnit.SECONDS)
    }

    private var lastSend = 0L

    /** Sends what is queued, when an event asked for it or FLUSH_SECONDS have passed. */
    private fun flush() {
        val now = System.currentTimeMillis()
        if (!TraceEvent.isSendRequested() && now - lastSend < FLUSH_SECONDS * 1000) {
            return
        }
        lastSend = now
        send()
    }

    /**
     * Builds the logs of the queued events and sends them with the kept ones; returns whether
     * nothing is left to send.
     */
    fun send(): Boolean {
        val config = try {
            requestProvider?.let { runBlocking { Pair(it.getTraceResult(), it.getTraceMap()) } }
        } catch (e: Throwable) {
            log(android.util.Log.ERROR, "trace config", e)
            null
        }
        val events = TraceEvent.drainPending()
        if (config?.first?.enable == false) {
            return true
        }
        val switches = config?.second
        val batch = ArrayList<JSONObject>()
        synchronized(kept) {
            batch.addAll(kept)
            kept.clear()
        }
        for (json in events) {
            try {
                val event = JSONObject(json)
                if (switches != null && switches[event.optString("eid")] == 0) {
                    continue
                }
                batch.add(buildLog(event))
            } catch (e: Throwable) {
                log(android.util.Log.ERROR, "bad event $json", e)
            }
        }
        if (batch.isEmpty()) {
            return true
        }
        if (!post(batch)) {
            synchronized(kept) {
                kept.addAll(0, batch)
                while (kept.size > MAX_KEPT) {
                    kept.removeAt(kept.size - 1)
                }
            }
            return false
        }
        return true
    }

    private fun buildLog(event: JSONObject): JSONObject {
        val log = JSONObject()
        copyAsStrings(staticProperties, log)
        try {
            dynamicProvider?.invoke()?.let { copyAsStrings(it, log) }
        } catch (e: Throwable) {
            log(android.util.Log.ERROR, "dynamic properties", e)
        }
        copyAsStrings(event, log)
        return log
    }

    private fun copyAsStrings(from: JSONObject, to: JSONObject) {
        val keys = from.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val value = from.opt(key)
            if (value != null && value != JSONObject.NULL) {
                to.put(key, value.toString())
            }
        }
    }

    private fun post(batch: List<JSONObject>): Boolean {
        val body = JSONObject()
        body.put("__topic__", target.topic)
        body.put("__source__", "android")
        body.put("__logs__", JSONArray(batch))
        val bytes = body.toString().toByteArray(Charsets.UTF_8)
        val address = URL.resolve(LOG_HOST + "/logstores/" + target.logstore + "/track")
        var conn: HttpURLConnection? = null
        return try {
            conn = java.net.URL(address).openConnection() as HttpURLConnection
            conn.connectTimeout = 10000
            conn.readTimeout = 10000
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json")
            conn.setRequestProperty("x-log-apiversion", "0.6.0")
            conn.setRequestProperty("x-log-bodyrawsize", bytes.size.toString())
            conn.setRequestProperty("x-log-project", target.project)
            conn.outputStream.use { it.write(bytes) }
            val code = conn.responseCode
            val ok = code in 200..299
            resultListener?.invoke(code, conn.getHeaderField("x-log-requestid"), if (ok) null else conn.responseMessage, bytes.size, bytes.size)
            ok
        } catch (e: Throwable) {
            resultListener?.invoke(-1, null, e.toString(), bytes.size, bytes.size)
            false
        } finally {
            conn?.disconnect()
        }
    }

    private fun log(level: Int, msg: String, e: Throwable?) {
        logger?.invoke(level, "SlsTechTraceReporter", msg, e)
    }
}
