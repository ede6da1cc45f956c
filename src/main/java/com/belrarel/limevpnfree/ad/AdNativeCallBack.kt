package com.belrarel.limevpnfree.ad

import com.google.android.gms.ads.nativead.NativeAd

/**
 * Reports of a native ad loaded by AdHelper.initNative; every method has an empty default body.
 */
interface AdNativeCallBack {

    fun onNativeLoaded(nativeAd: NativeAd) {
    }

    /**
     * Called once, only after every id given to initNative has failed.
     */
    fun onNativeFailed() {
    }
}
