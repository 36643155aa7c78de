package com.torbedor.iReader.app

/**
 * One open section of a ClodLaunchTrace: its name, start time (uptime ms), nesting depth and the
 * section it was opened in. Spans are pooled: obtain() takes one from the pool or makes one, and
 * recycle() clears it and puts it back.
 */
class TraceSpan private constructor() {
    var name: String? = null
    var startTime: Long = 0
    var depth: Int = 0
    var parent: TraceSpan? = null
    private var next: TraceSpan? = null

    fun recycle() {
        name = null
        startTime = 0
        depth = 0
        parent = null
        synchronized(lock) {
            next = pool
            pool = this
        }
    }

    companion object {
        private val lock = Any()
        private var pool: TraceSpan? = null

        @JvmStatic
        fun obtain(): TraceSpan {
            synchronized(lock) {
                val span = pool
                if (span != null) {
                    pool = span.next
                    span.next = null
                    return span
                }
            }
            return TraceSpan()
        }
    }
}

/** Leading spaces for a log line of a section at depth: two per level. */
internal fun indent(depth: Int): String = "  ".repeat(depth)
