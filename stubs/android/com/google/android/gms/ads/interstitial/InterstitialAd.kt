// Stand-in for Google Mobile Ads (not served here): only what the app calls. The ad service is not
// rebuilt: loads answer on the main looper with a plain ad, or fail while MobileAds.failLoads is set.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds

class InterstitialAd private constructor() {

    var fullScreenContentCallback: FullScreenContentCallback? = null

    /**
     * No screen is opened: the callback is told on the main looper that the ad was shown, then,
     * in a later message, that it was dismissed.
     */
    fun show(activity: Activity) {
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            fullScreenContentCallback?.onAdShowedFullScreenContent()
        }
        handler.post {
            fullScreenContentCallback?.onAdDismissedFullScreenContent()
        }
    }

    companion object {

        /** Answers on the main looper with an ad, or with a no-fill error while MobileAds.failLoads. */
        @JvmStatic
        fun load(
            context: Context,
            adUnitId: String,
            request: AdRequest,
            callback: InterstitialAdLoadCallback
        ) {
            // adUnitId and request are ignored, so every load here gets the same plain ad.
            Handler(Looper.getMainLooper()).post {
                if (MobileAds.failLoads) {
                    callback.onAdFailedToLoad(LoadAdError(3, "No fill."))
                } else {
                    callback.onAdLoaded(InterstitialAd())
                }
            }
        }
    }
}
