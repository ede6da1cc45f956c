package com.belrarel.limevpnfree.ad

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button

import androidx.appcompat.widget.AppCompatTextView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.belrarel.limevpnfree.R

/**
 * Loads native ads and one interstitial at a time. The constructor's flag is the first value of
 * canShowInterAfterLoading: when it is set at load time, the interstitial is shown as soon as it
 * loads if the host is resumed, or on the next setResume(true, ..) otherwise; when it is not set,
 * the ad is held (interStatus 1) until showLoadedAd.
 */
class AdHelper(var canShowInterAfterLoading: Boolean = false) {

    companion object {

        /**
         * Binds the ad into a NativeAdView: type 0 is the large layout, type 1 the small one.
         * isFirst clears the container and inflates a new layout into it; otherwise the
         * NativeAdView already in the container is filled again.
         */
        fun populateNativeAdView(
            inflater: LayoutInflater,
            nativeAd: NativeAd,
            container: ViewGroup,
            type: Int = 0,
            isFirst: Boolean = true
        ) {
            val nativeAdView: NativeAdView
            if (isFirst) {
                container.removeAllViews()
                val layout = if (type == 1) R.layout.ad_native_small else R.layout.ad_native_large
                // Not attached on inflate, so the inflated view itself is returned and can be cast
                // before addView.
                nativeAdView = inflater.inflate(layout, container, false) as NativeAdView
                container.addView(nativeAdView)
            } else {
                // Requires an earlier call with isFirst on this container; the layout's
                // NativeAdView must carry the id nativeAdView.
                nativeAdView = container.findViewById(R.id.nativeAdView)
            }

            val headline = nativeAdView.findViewById<AppCompatTextView>(R.id.adHeadline)
            val body = nativeAdView.findViewById<AppCompatTextView>(R.id.adBody)
            val callToAction = nativeAdView.findViewById<Button>(R.id.adCallToAction)
            headline.text = nativeAd.headline
            body.text = nativeAd.body
            callToAction.text = nativeAd.callToAction
            nativeAdView.headlineView = headline
            nativeAdView.bodyView = body
            nativeAdView.callToActionView = callToAction
            // Called last, after the headline, body and call-to-action views are registered on the
            // NativeAdView.
            nativeAdView.setNativeAd(nativeAd)
        }
    }

    /**
     * 0 while nothing is loaded or after the shown ad was closed, 1 once an interstitial is loaded,
     * 2 after a failed load.
     */
    var interStatus = 0

    /**
     * True from a stored load until the ad is dismissed or destroy runs.
     */
    val isInterLoaded: Boolean
        get() = interstitialAd != null

    private var interstitialAd: InterstitialAd? = null
    private var interCallback: AdInterCallback? = null
    private var isResume = false
    private var isNeedShowOnResume = false
    private var isDestroyed = false

    /**
     * One instance is shared by every interstitial this helper loads.
     */
    private val fullScreenContentCallback = object : FullScreenContentCallback() {
        override fun onAdShowedFullScreenContent() {
            interCallback?.onInterShowed()
        }

        override fun onAdDismissedFullScreenContent() {
            // A dismissed interstitial can't be shown again, so it is dropped and isInterLoaded
            // turns false.
            interstitialAd = null
            interStatus = 0
            interCallback?.onInterClosed()
        }
    }

    /**
     * Tries the ad-unit ids (string resources) in turn and reports the first native ad that loads,
     * or one onNativeFailed when all of them fail.
     */
    fun initNative(activity: Activity, callback: AdNativeCallBack, vararg ids: Int) {
        loadNative(activity, callback, ids, 0)
    }

    /**
     * ids must hold at least one entry; index 0 is read without a check.
     */
    private fun loadNative(activity: Activity, callback: AdNativeCallBack, ids: IntArray, index: Int) {
        AdLoader.Builder(activity, activity.getString(ids[index]))
            .forNativeAd { nativeAd ->
                if (isDestroyed) {
                    // No one will show an ad that arrives after destroy, so it is released at
                    // once.
                    nativeAd.destroy()
                } else {
                    callback.onNativeLoaded(nativeAd)
                }
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    if (isDestroyed) return
                    // With three ids, failures at 0 and 1 load the next id; a failure at 2 reports
                    // onNativeFailed once.
                    if (index + 1 < ids.size) {
                        loadNative(activity, callback, ids, index + 1)
                    } else {
                        callback.onNativeFailed()
                    }
                }
            })
            .build()
            .loadAd(AdRequest.Builder().build())
    }

    fun initInterAds(activity: Activity, callback: AdInterCallback) {
        // Set before loading so the shown and closed reports reach it; failures go to this call's
        // callback even after setAdInterCallback replaces it.
        interCallback = callback
        InterstitialAd.load(
            activity,
            activity.getString(R.string.inter_all),
            AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    // Loads answering after destroy are not stored, shown or reported.
                    if (isDestroyed) return
                    // Attached before the ad is stored, so any later show reports through it.
                    interstitialAd.fullScreenContentCallback = fullScreenContentCallback
                    this@AdHelper.interstitialAd = interstitialAd
                    interStatus = 1
                    if (canShowInterAfterLoading) {
                        if (isResume) {
                            // Shown with the activity passed to initInterAds, not the one given to
                            // setResume.
                            showLoadedAd(activity)
                        } else {
                            isNeedShowOnResume = true
                        }
                    }
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    if (isDestroyed) return
                    interStatus = 2
                    callback.onInterFailed()
                }
            })
    }

    /**
     * Follows the host's onResume/onPause; an interstitial that loaded to be shown while the host
     * was paused is shown on the next resume.
     */
    fun setResume(isResume: Boolean, activity: Activity) {
        this.isResume = isResume
        // showLoadedAd clears the pending flag, so each load is shown on resume at most once.
        if (isResume && isNeedShowOnResume) {
            showLoadedAd(activity)
        }
    }

    fun showLoadedAd(activity: Activity) {
        // Cleared even when nothing is held, so the request is not repeated on a later resume.
        isNeedShowOnResume = false
        // Does nothing when no interstitial is held.
        interstitialAd?.show(activity)
    }

    /**
     * Replaces the callback that gets the shown and closed reports of the held interstitial.
     */
    fun setAdInterCallback(callback: AdInterCallback?) {
        interCallback = callback
    }

    /**
     * Drops the held interstitial and the callback; loads that answer later are not reported.
     */
    fun destroy() {
        // Never cleared: a destroyed helper ignores every load still in flight and every later
        // one.
        isDestroyed = true
        isNeedShowOnResume = false
        interstitialAd = null
        interCallback = null
    }
}
