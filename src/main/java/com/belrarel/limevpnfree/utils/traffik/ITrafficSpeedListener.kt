package com.belrarel.limevpnfree.utils.traffik

/**
 * Implementations must hand the values to the main thread before they touch views.
 */
interface ITrafficSpeedListener {

    /** Speeds in bytes per second; called on the measurer's background thread. */
    fun onTrafficSpeedMeasured(upStream: Double, downStream: Double)
}
