/*
 * startMeasuring() records a baseline of counters and clock time, creates the thread and its
 * handler, and posts the first sample one second out. Each sample reports the byte deltas divided
 * by the elapsed seconds, moves the baseline, and re-posts itself through whatever handler is
 * current. stopMeasuring() nulls the handler so the next sample doesn't re-post, then quits the
 * thread. listener and handler are volatile because the sample thread reads them while other
 * threads change them.
 */
package com.belrarel.limevpnfree.utils.traffik

import android.net.TrafficStats
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock

/**
 * Samples the device's traffic counters about once a second on a background HandlerThread and
 * reports bytes per second up and down since the previous sample to the registered listener.
 */
class TrafficSpeedMeasurer(private val trafficType: TrafficType) {

    enum class TrafficType {
        /** TrafficStats' total counters (all interfaces). */
        ALL
    }

    @Volatile
    private var listener: ITrafficSpeedListener? = null
    private var handlerThread: HandlerThread? = null
    @Volatile
    private var handler: Handler? = null

    private var lastTxBytes = 0L
    private var lastRxBytes = 0L
    private var lastTime = 0L

    private val sample = object : Runnable {
        override fun run() {
            val txBytes = txBytes()
            val rxBytes = rxBytes()
            val time = SystemClock.elapsedRealtime()
            // Example: 3,000 bytes sent over 1,500 ms gives 3000 / 1.5 = 2000 bytes per second up.
            val seconds = (time - lastTime) / 1000.0
            // With no clock movement the division would be by zero, so nothing is reported, though
            // the baseline below still moves.
            if (seconds > 0) {
                listener?.onTrafficSpeedMeasured(
                    (txBytes - lastTxBytes) / seconds,
                    (rxBytes - lastRxBytes) / seconds
                )
            }
            lastTxBytes = txBytes
            lastRxBytes = rxBytes
            lastTime = time
            // After stopMeasuring() the handler is null, so the chain of samples ends here.
            handler?.postDelayed(this, 1000)
        }
    }

    private fun txBytes(): Long = when (trafficType) {
        TrafficType.ALL -> TrafficStats.getTotalTxBytes()
    }

    private fun rxBytes(): Long = when (trafficType) {
        TrafficType.ALL -> TrafficStats.getTotalRxBytes()
    }

    fun startMeasuring() {
        val thread = HandlerThread("TrafficSpeedMeasurer")
        thread.start()
        handlerThread = thread
        lastTxBytes = txBytes()
        lastRxBytes = rxBytes()
        lastTime = SystemClock.elapsedRealtime()
        handler = Handler(thread.looper)
        handler!!.postDelayed(sample, 1000)
    }

    fun stopMeasuring() {
        handler = null
        handlerThread?.quit()
        handlerThread = null
    }

    fun registerListener(listener: ITrafficSpeedListener) {
        this.listener = listener
    }

    fun removeListener() {
        listener = null
    }
}
