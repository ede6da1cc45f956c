// Stand-in for AppLovin's SDK utilities (not served here): only what the app calls; the ad service
// is not rebuilt.
package com.applovin.sdk

import android.os.Handler
import android.os.Looper

object AppLovinSdkUtils {

    /** Posts the runnable to the main looper. */
    @JvmStatic
    fun runOnUiThread(runnable: Runnable) {
        Handler(Looper.getMainLooper()).post(runnable)
    }
}
