/*
 * Offers extra time in return for watching an interstitial ad, and can show a native ad in its
 * layout. Both watch buttons show a loading state. Depending on keyStorage.getInterStatus(), they
 * then either reward the host after a delay or have adHelper load an interstitial. In that case
 * this dialog, as AdInterCallback, gets onInterShowed or onInterFailed. The host must implement
 * OnDialogListener. A native ad passed to onNativeAdLoaded is kept in nativeAd and drawn once the
 * view exists.
 */
package com.belrarel.limevpnfree.screens.dialogs

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.ads.nativead.NativeAd
import com.belrarel.limevpnfree.App
import com.belrarel.limevpnfree.R
import com.belrarel.limevpnfree.ad.AdHelper
import com.belrarel.limevpnfree.ad.AdInterCallback
import com.belrarel.limevpnfree.data.KeyStorage
import com.belrarel.limevpnfree.screens.activities.TransparentActivity
import javax.inject.Inject

class WatchAdDialog : DialogFragment(), AdInterCallback {

    private val adHelper = AdHelper(true)

    @Inject
    lateinit var keyStorage: KeyStorage

    companion object {
        val TAG = WatchAdDialog::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        (requireContext().applicationContext as App).component.inject(this)
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.FullDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_watch_ad, null).apply {
            // Makes the dialog window draw no background of its own behind the layout.
            dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatTextView>(R.id.tvGetLater).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<Button>(R.id.btnWatchAd).setOnClickListener {
            loadRewardInter()
        }

        requireView().findViewById<LinearLayout>(R.id.llPlusMinutes).setOnClickListener {
            loadRewardInter()
        }

        // Covers an ad that arrived before the view was created.
        nativeAd?.let {
            onNativeAdLoaded(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // Tells adHelper the dialog is in the foreground; onPause reverses this.
        adHelper.setResume(true, requireActivity())
    }

    override fun onPause() {
        super.onPause()
        adHelper.setResume(false, requireActivity())
    }

    private fun loadRewardInter() {
        showLoading()
        // Status 0 skips the ad: after 1000 ms the host gets onReward and the dialog closes. Any
        // other status loads an interstitial, and the result comes back in onInterShowed or
        // onInterFailed.
        if (keyStorage.getInterStatus() == 0) {
            Handler(Looper.myLooper()!!).postDelayed(
                {
                    listener?.onReward()
                    dismiss()
                }, 1000
            )
        } else {
            adHelper.initInterAds(requireActivity(), this)
        }
    }

    private fun showLoading() {
        requireView().findViewById<LinearLayout>(R.id.llPlusMinutes).visibility = View.INVISIBLE
        requireView().findViewById<Button>(R.id.btnWatchAd).visibility = View.INVISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.tvGetLater).visibility = View.INVISIBLE
        requireView().findViewById<LottieAnimationView>(R.id.lavPb).visibility = View.VISIBLE
        requireView().findViewById<LottieAnimationView>(R.id.lavPb2).visibility = View.VISIBLE
    }

    private fun hideLoading() {
        // Skips the update when the layout has no llPlusMinutes; requireView still throws if the
        // view is gone.
        if (requireView().findViewById<LinearLayout>(R.id.llPlusMinutes) != null) {
            requireView().findViewById<LinearLayout>(R.id.llPlusMinutes).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.btnWatchAd).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.tvGetLater).visibility = View.VISIBLE
            requireView().findViewById<LottieAnimationView>(R.id.lavPb).visibility = View.INVISIBLE
            requireView().findViewById<LottieAnimationView>(R.id.lavPb2).visibility = View.INVISIBLE
        }
    }

    private var listener: OnDialogListener? = null

    interface OnDialogListener {
        fun onReward()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnDialogListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnDialogListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onInterShowed() {
        super.onInterShowed()
        // Adds 3600 to countSeconds. This path does not call listener.onReward, so the host sees
        // the gain only through keyStorage.
        keyStorage.countSeconds = keyStorage.countSeconds + 3600
        // With status 2, TransparentActivity starts 50 ms later and the dialog then closes; any
        // other status closes it at once.
        if (keyStorage.getInterStatus() == 2) {
            Handler(Looper.myLooper()!!).postDelayed(
                {
                    startActivity(Intent(requireContext(), TransparentActivity::class.java))
                    dismiss()
                }, 50
            )
        } else {
            dismiss()
        }
    }

    override fun onInterFailed() {
        super.onInterFailed()
        Toast.makeText(requireContext(), R.string.error, Toast.LENGTH_LONG).show()
        // Brings the buttons back so the user can try again or leave.
        hideLoading()
    }

    private var nativeAd: NativeAd? = null

    fun onNativeAdLoaded(nativeAd: NativeAd) {
        this.nativeAd = nativeAd
        // With no view yet (or any more) the ad waits in nativeAd for onViewCreated.
        if (view?.findViewById<RelativeLayout>(R.id.rlAd) != null) {
            AdHelper.populateNativeAdView(
                LayoutInflater.from(requireContext()),
                nativeAd,
                requireView().findViewById(R.id.rlAd), 1
            )
            // Setting a click listener makes flDisableClick clickable, so taps on it are taken
            // there and do nothing.
            if (keyStorage.getNativeStatus() == 2) {
                requireView().findViewById<FrameLayout>(R.id.flDisableClick).setOnClickListener {
                    //nothing
                }
            }
        }
    }
}
