// Stand-in for Google Mobile Ads (not served here): only what the app calls. The ad service is not
// rebuilt: loads answer on the main looper with a plain ad, or fail while MobileAds.failLoads is set.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {

    /** Test switch, set only by a test: while true every ad load fails with LoadAdError. */
    @JvmStatic
    var failLoads = false

    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        Handler(Looper.getMainLooper()).post {
            listener.onInitializationComplete(InitializationStatus())
        }
    }
}
