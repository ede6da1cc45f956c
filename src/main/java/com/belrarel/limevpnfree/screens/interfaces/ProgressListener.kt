/*
 * Receives progress steps; CircleProgressBar reports each integer from start to target once.
 */
package com.belrarel.limevpnfree.screens.interfaces

interface ProgressListener {
    fun onProgressChange(progress: Int)
}
