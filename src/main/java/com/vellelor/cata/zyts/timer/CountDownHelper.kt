/*
 * Wraps an Android CountDownTimer so a countdown can be paused and resumed. Each tick stores the
 * time left, and start builds a fresh timer from that stored value. Listener events are reposted
 * to the main thread.
 */
package com.vellelor.cata.zyts.timer

import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper

class CountDownHelper(
    private val initialMillis: Long,
    private val intervalMillis: Long
) {

    private var timer: CountDownTimer? = null
    private var listener: Listener? = null
    private var remainingMillis: Long = initialMillis

    // Listener callbacks are always delivered on the main thread
    private val mainHandler = Handler(Looper.getMainLooper())

    fun start() {
        timer?.cancel()
        // Example with initial 60000 and interval 1000: after cancel at 42000 left, the next start
        // counts from 42000; calling reset first makes it count from 60000 again.
        timer = object : CountDownTimer(remainingMillis, intervalMillis) {
            override fun onTick(millisUntilFinished: Long) {
                remainingMillis = millisUntilFinished
                // The listener is read at each event, so one set mid-run receives later events.
                listener?.let { l ->
                    mainHandler.post { l.onTick(millisUntilFinished) }
                }
            }
            override fun onFinish() {
                listener?.let { l ->
                    mainHandler.post { l.onFinish() }
                }
            }
        }.also { it.start() }
    }

    fun cancel() {
        timer?.cancel()
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun getRemainingMillis(): Long = remainingMillis

    fun reset() {
        // Only the starting value changes; a running timer keeps going until cancel.
        remainingMillis = initialMillis
    }

    interface Listener {
        fun onTick(millisUntilFinished: Long) {}
        fun onFinish() {}
    }

    open class ListenerAdapter : Listener {
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {}
    }
}
