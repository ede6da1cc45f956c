package com.belrarel.limevpnfree.ad

/**
 * Reports of an interstitial loaded by AdHelper; every method has an empty default body.
 */
interface AdInterCallback {

    fun onInterShowed() {
    }

    /**
     * Goes to the callback given to initInterAds, not to the one set by setAdInterCallback.
     */
    fun onInterFailed() {
    }

    fun onInterClosed() {
    }
}
