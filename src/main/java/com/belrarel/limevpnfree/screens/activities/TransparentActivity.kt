package com.belrarel.limevpnfree.screens.activities

import android.app.Activity
import android.os.Bundle

/**
 * Opened 50 ms after an interstitial shows while interStatus is 2; it closes itself at once.
 */
class TransparentActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Finishing inside onCreate ends the activity before it is ever started or resumed.
        finish()
    }
}
