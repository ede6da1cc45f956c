// Stand-in for Google Mobile Ads (not served here): only what the app calls. The ad service is not
// rebuilt: loads answer on the main looper with a plain ad, or fail while MobileAds.failLoads is set.
package com.google.android.gms.ads.interstitial

import com.google.android.gms.ads.LoadAdError

abstract class InterstitialAdLoadCallback {

    open fun onAdLoaded(interstitialAd: InterstitialAd) {
    }

    open fun onAdFailedToLoad(error: LoadAdError) {
    }
}
