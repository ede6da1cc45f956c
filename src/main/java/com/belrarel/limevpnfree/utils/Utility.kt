package com.belrarel.limevpnfree.utils

import android.content.Context
import android.content.Intent
import com.belrarel.limevpnfree.model.Profile
import com.belrarel.limevpnfree.service.SocksVpnService

object Utility {

    /**
     * Starts SocksVpnService with the profile's name; the service reads the profile back from the
     * "profile" preferences.
     */
    fun startVpn(context: Context, profile: Profile) {
        val intent = Intent(context, SocksVpnService::class.java)
        // Only the name is sent, so the profile must already be saved under it in the "profile"
        // preferences.
        intent.putExtra(SocksVpnService.EXTRA_PROFILE_NAME, profile.name)
        context.startService(intent)
    }
}
