/*
 * Makes every extending activity check App.IS_NEED_SHOW_INTERSTITIAL on each resume and open
 * ReopenActivity when it is set. The flag is then cleared either way, so one setting triggers at
 * most one opening.
 */
package com.belrarel.limevpnfree.screens.base

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.belrarel.limevpnfree.App
import com.belrarel.limevpnfree.screens.activities.ReopenActivity

abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        if (App.IS_NEED_SHOW_INTERSTITIAL) {
            startActivity(Intent(this, ReopenActivity::class.java))
        }
        App.IS_NEED_SHOW_INTERSTITIAL = false
    }
}
