// Stand-in for Google Mobile Ads (not served here): only what the app calls. The ad service is not
// rebuilt: loads answer on the main looper with a plain ad, or fail while MobileAds.failLoads is set.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.google.android.gms.ads.nativead.NativeAd

class AdLoader private constructor(
    private val adUnitId: String,
    private val nativeAdLoadedListener: NativeAd.OnNativeAdLoadedListener?,
    private val adListener: AdListener?
) {

    /** Answers on the main looper: a plain native ad named after the unit id, or a no-fill error. */
    fun loadAd(request: AdRequest) {
        // Ignores the request; the real loader fetches ads over the network instead.
        Handler(Looper.getMainLooper()).post {
            if (MobileAds.failLoads) {
                adListener?.onAdFailedToLoad(LoadAdError(3, "No fill."))
            } else {
                nativeAdLoadedListener?.onNativeAdLoaded(
                    NativeAd("Ad: $adUnitId", "A test ad from the ad stand-in.", "Open")
                )
            }
        }
    }

    class Builder(context: Context, private val adUnitId: String) {

        private var nativeAdLoadedListener: NativeAd.OnNativeAdLoadedListener? = null
        private var adListener: AdListener? = null

        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener): Builder {
            nativeAdLoadedListener = listener
            return this
        }

        fun withAdListener(listener: AdListener): Builder {
            adListener = listener
            return this
        }

        fun build(): AdLoader = AdLoader(adUnitId, nativeAdLoadedListener, adListener)
    }
}
