/*
 * Times nested launch sections on one thread. Each beginSection pushes a pooled TraceSpan onto a
 * parent-linked stack, opens a matching android.os.Trace section and logs an indented begin line.
 * endSection pops the top span, closes the Trace section and logs the elapsed uptime. The
 * companion's ThreadLocal lets each thread hold its own instance, which captures its thread name
 * when constructed. Calls must pair in last-in-first-out order.
 */
package com.torbedor.iReader.app

import android.os.SystemClock
import android.os.Trace
import com.torbedor.iReader.tools.LOG

class ClodLaunchTrace {

    companion object {

        const val TAG_PREFIX = "dj_"
        const val TRACE_TAG = "${TAG_PREFIX}Trace"

        @JvmStatic
        val local: ThreadLocal<ClodLaunchTrace> by lazy { ThreadLocal() }
    }

    private val threadName: String = Thread.currentThread().name
    private var currentSpan: TraceSpan? = null

    fun beginSection(sectionName: String) {
        Trace.beginSection("$TRACE_TAG$sectionName")
        val span = TraceSpan.obtain()
        span.name = sectionName
        span.startTime = SystemClock.uptimeMillis()
        span.parent = currentSpan
        // 嵌套层级：根节点为 0，子节点为父节点层级 + 1
        val parentSpan = currentSpan
        if (parentSpan == null) {
            span.depth = 0
        } else {
            span.depth = parentSpan.depth + 1
        }
        currentSpan = span
        LOG.D("$TRACE_TAG $threadName", "${indent(span.depth)}${sectionName} begin")
    }

    fun endSection() {
        // With no open span this returns without calling Trace.endSection, so extra end calls add
        // nothing to the system trace.
        val span = currentSpan ?: return
        Trace.endSection()
        LOG.E(
            "$TRACE_TAG $threadName",
            "${indent(span.depth)}${span.name} end 耗时：${SystemClock.uptimeMillis() - span.startTime}ms"
        )
        // The parent is read before span.recycle() is called.
        currentSpan = span.parent
        span.recycle()
    }

    fun logSeparator() {
        LOG.D("$TRACE_TAG $threadName", "-------------------------------------")
    }
}
