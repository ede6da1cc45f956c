/*
 * Runs the settings screen, where four rows each start an Intent: sharing an invite text, rating
 * the app in the store, emailing support and opening the privacy policy. The fragment is its own
 * AdNativeCallBack. It asks AdHelper for a native ad when the view is created, draws the ad into
 * rlAd when it arrives and destroys it in onDestroy.
 */
package com.belrarel.limevpnfree.screens.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.google.android.gms.ads.nativead.NativeAd
import com.belrarel.limevpnfree.R
import com.belrarel.limevpnfree.ad.AdHelper
import com.belrarel.limevpnfree.ad.AdNativeCallBack
import com.belrarel.limevpnfree.screens.activities.PrivacyPolicyActivity

import kotlinx.android.synthetic.main.fragment_settings.view.*

class SettingsFragment : Fragment(R.layout.fragment_settings), AdNativeCallBack {

    private val adHelper = AdHelper()

    // Holds only an ad that was actually drawn, so that onDestroy can free it.
    private var nativeAd: NativeAd? = null

    override fun onNativeFailed() {
        super.onNativeFailed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().clInvite.setOnClickListener {
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            // The shared text is filled with the app name and then the package name, in that
            // order.
            val message = String.format(
                this.getString(R.string.settings_share_text),
                this.getString(R.string.app_name), requireActivity().packageName
            )
            shareIntent.putExtra(Intent.EXTRA_TEXT, message)
            shareIntent.type = "text/plain"
            startActivity(shareIntent)
        }
        requireView().clRate.setOnClickListener {
            try {
                // The market scheme opens the store app directly.
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + requireActivity().packageName)
                    )
                )
            } catch (anfe: ActivityNotFoundException) {
                // Used when no app handles the market scheme, in which case the same listing is
                // opened as a web page.
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + requireActivity().packageName)
                    )
                )
            }
        }
        requireView().clSupport.setOnClickListener {
            // The address and subject are URI-encoded, so spaces or symbols in the app name cannot
            // break the mailto link.
            val uri: Uri = Uri.parse(
                "mailto:" + Uri.encode(getString(R.string.settings_email_send_to))
                        + "?subject=" + Uri.encode(getString(R.string.app_name))
            )

            // ACTION_SENDTO with a mailto URI is handled by email apps, and the catch below shows
            // a toast when none is installed.
            val intent = Intent(Intent.ACTION_SENDTO, uri)
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(requireContext(), getString(R.string.settings_email_app_not_found), Toast.LENGTH_LONG).show()
            }
        }
        requireView().clPrivacy.setOnClickListener {
            startActivity(Intent(requireContext(), PrivacyPolicyActivity::class.java))
        }
        adHelper.initNative(
            requireActivity(),
            this,
            R.string.native_all_1,
            R.string.native_all_2,
            R.string.native_all_3
        )
    }

    override fun onNativeLoaded(nativeAd: NativeAd) {
        super.onNativeLoaded(nativeAd)
        // The ad may arrive after the view is gone. It is drawn and kept only while rlAd still
        // exists.
        if (view?.rlAd != null) {
            AdHelper.populateNativeAdView(
                layoutInflater,
                nativeAd, requireView().rlAd
            )
            this.nativeAd = nativeAd
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        nativeAd?.destroy()
        adHelper.destroy()
    }
}
