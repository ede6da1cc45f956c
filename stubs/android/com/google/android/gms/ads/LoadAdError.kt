// Stand-in for Google Mobile Ads (not served here): only what the app calls. The ad service is not
// rebuilt: loads answer on the main looper with a plain ad, or fail while MobileAds.failLoads is set.
package com.google.android.gms.ads

class LoadAdError(val code: Int, val message: String)
