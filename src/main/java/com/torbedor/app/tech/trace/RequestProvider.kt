package com.torbedor.app.tech.trace

/**
 * Gives SlsTechTraceReporter the trace configuration: whether tracing is on (getTraceResult;
 * null: no configuration, tracing stays on) and the switch of each event id (getTraceMap: 0 turns
 * the event off; events not in the map stay on).
 */
interface RequestProvider {
    suspend fun getTraceResult(): TraceData?

    suspend fun getTraceMap(): Map<String, Int>?
}

/**
 * The trace configuration: enable false turns all tracing off.
 */
data class TraceData(val enable: Boolean)
