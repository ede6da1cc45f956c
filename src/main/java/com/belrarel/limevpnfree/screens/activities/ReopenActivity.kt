package com.belrarel.limevpnfree.screens.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.belrarel.limevpnfree.App
import com.belrarel.limevpnfree.ad.AdHelper
import com.belrarel.limevpnfree.ad.AdInterCallback
import com.belrarel.limevpnfree.data.KeyStorage
import javax.inject.Inject

/**
 * Shown when the app comes back from the background: an interstitial while ads are on, closing
 * itself when the ad closes or fails; with ads off it closes at once.
 */
class ReopenActivity : AppCompatActivity() {

    @Inject
    lateinit var keyStorage: KeyStorage

    /**
     * True: the interstitial is shown on load while resumed, else on the next resume.
     */
    private val adHelper = AdHelper(true)

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as App).component.inject(this)

        super.onCreate(savedInstanceState)
        // This is KeyStorage's interStatus, not AdHelper's; 0 closes the screen without loading an
        // ad.
        if (keyStorage.interStatus == 0) {
            finish()
        } else {
            adHelper.initInterAds(this, object : AdInterCallback {
                override fun onInterClosed() {
                    finish()
                }

                override fun onInterFailed() {
                    finish()
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        adHelper.setResume(true, this)
    }

    override fun onPause() {
        super.onPause()
        adHelper.setResume(false, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // After this, callbacks from loads still in flight can't call finish on a destroyed
        // activity.
        adHelper.destroy()
    }
}
