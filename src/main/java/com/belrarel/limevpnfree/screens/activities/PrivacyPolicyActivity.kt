/*
 * Sets the activity_privacy_policy layout and adds nothing else to BaseActivity.
 */
package com.belrarel.limevpnfree.screens.activities

import android.os.Bundle
import com.belrarel.limevpnfree.R
import com.belrarel.limevpnfree.screens.base.BaseActivity

class PrivacyPolicyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
    }
}
