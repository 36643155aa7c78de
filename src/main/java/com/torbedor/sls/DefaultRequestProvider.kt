/*
 * Supplies no trace data: getTraceResult always returns null, and getTraceMap returns a new empty
 * map on each call.
 */
package com.torbedor.sls

import com.torbedor.app.tech.trace.RequestProvider
import com.torbedor.app.tech.trace.TraceData

class DefaultRequestProvider internal constructor() : RequestProvider {
    override suspend fun getTraceResult(): TraceData? {
        return null
    }

    override suspend fun getTraceMap(): Map<String, Int>? {
        return LinkedHashMap<String, Int>()
    }
}
