/*
 * Runs the proxy connect screen as a small state machine keyed on a status string. Taps and
 * view-model output change the status, and updateStatus redraws the UI from it. The "loaded"
 * status asks for VPN permission, hands the profile to Utility.startVpn and binds to
 * SocksVpnService through IVpnService. The bound binder, a local broadcast from the service and a
 * 2000 ms launch window set the first status and decide whether to auto-connect. Two AdHelper
 * instances show interstitial and native ads around connecting and around the reward that adds
 * 3600 seconds to keyStorage.countSeconds, which a CountDownTimer shows as hh:mm:ss while
 * connected.
 */
package com.belrarel.limevpnfree.screens.fragments

import android.app.Activity.RESULT_OK
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.graphics.Color
import android.net.VpnService
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.airbnb.lottie.LottieAnimationView
import com.applovin.sdk.AppLovinSdkUtils
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.nativead.NativeAd
import com.belrarel.limevpnfree.App
import com.belrarel.limevpnfree.IVpnService
import com.belrarel.limevpnfree.R
import com.belrarel.limevpnfree.ad.AdHelper
import com.belrarel.limevpnfree.ad.AdInterCallback
import com.belrarel.limevpnfree.ad.AdNativeCallBack
import com.belrarel.limevpnfree.data.KeyStorage
import com.belrarel.limevpnfree.model.Profile
import com.belrarel.limevpnfree.model.Proxy
import com.belrarel.limevpnfree.screens.activities.TransparentActivity
import com.belrarel.limevpnfree.screens.dialogs.WatchAdDialog
import com.belrarel.limevpnfree.screens.view_model.MainViewModel
import com.belrarel.limevpnfree.service.SocksVpnService
import com.belrarel.limevpnfree.utils.NetworkUtils
import com.belrarel.limevpnfree.utils.Utility
import com.belrarel.limevpnfree.utils.traffik.ITrafficSpeedListener
import com.belrarel.limevpnfree.utils.traffik.TrafficSpeedMeasurer

import javax.inject.Inject

/**
 * The fragment itself is the ad callback, the traffic speed listener and the service connection,
 * so `this` is passed to AdHelper, registerListener and bindService.
 */
class ProxyFragment : Fragment(R.layout.fragment_proxy), AdInterCallback, AdNativeCallBack,
    ITrafficSpeedListener, ServiceConnection {

    companion object {

        /**
         * Stores the launch flag that onCreate reads; a fragment recreated from saved state
         * ignores it and treats it as true.
         */
        fun newInstance(isServiceRunningAfterLaunch: Boolean): Fragment {
            val proxyFragment = ProxyFragment()
            val bundle = Bundle()
            bundle.putBoolean(
                KEY_SERVICE_RUNNING_AFTER_LAUNCH,
                isServiceRunningAfterLaunch
            )
            proxyFragment.arguments = bundle
            return proxyFragment
        }

        const val KEY_SERVICE_RUNNING_AFTER_LAUNCH = "running_after_launch"

        /**
         * Request code used by startVpn, by the re-prompt in onActivityResult and by the direct
         * call when no permission screen is needed.
         */
        const val REQUEST_VPN = 1111

    }

    /**
     * Passed to NetworkUtils.parseSpeed for every speed label.
     */
    private val inBits = true
    /**
     * Current UI state: starts as not_init, is copied from statusLiveData except "loaded", and is
     * set to "loaded" by the proxy observer; a value with no case in updateStatus leaves the UI
     * unchanged.
     */
    private var status: String = "not_init"
    /**
     * True while the host's loading overlay is up through showAutoConnect(true, ...); it decides
     * whether an interstitial shows right after loading and whether service_launched opens the
     * loading dialog.
     */
    var isLoadingShow = false
    /**
     * Native ad for WatchAdDialog, loaded by adHelper2; the previous one is destroyed before it is
     * replaced.
     */
    var nativeAdDialog: NativeAd? = null

    lateinit var viewModel: MainViewModel

    /**
     * Set in onServiceConnected and cleared on disconnect or by stopVpn; while it is null,
     * isRunning reports false.
     */
    private var binder: IVpnService? = null
    private var isBound = false
    /**
     * Remaining connection time in ms. onResume and the reward reload it from
     * keyStorage.countSeconds, and each Timer tick overwrites it; zero stops showTimer from
     * starting a countdown.
     */
    private var millisUntilFinish = 0L
    private var isDestroy = false
    private var isResume = false
    /**
     * Set when showAdDialog runs while paused, so onResume shows the dialog once.
     */
    private var isNeedShowAdDialog = false
    /**
     * Whether the service was running at app launch; false allows the launch auto-connect in
     * updateLocalStatus.
     */
    private var isServiceRunning = false

    private lateinit var trafficSpeedMeasurer: TrafficSpeedMeasurer
    /**
     * True from a user-started connect until the status returns to not_init or success. While it
     * is set, updateLocalStatus leaves the status alone and stopVpn does not post not_init.
     */
    private var isUserLaunched = false
    /**
     * Set during a reconnect from llFix or updateProxy so the service's stop broadcast does not
     * reset the status; it is cleared once the new proxy is loaded or an error is shown.
     */
    private var isFixLaunch = false
    /**
     * Creation time; updateLocalStatus treats only the first 2000 ms after it as app launch.
     */
    private var timeLaunched = 0L
    /**
     * True while an interstitial is shown as a reward for extra time instead of after a connect;
     * it changes what onInterShowed, onInterFailed and onInterClosed do.
     */
    private var isNeedReward = false
    /**
     * Only one Timer ticks at a time, because showTimer and setLaunched cancel the previous one.
     */
    private var timer: Timer? = null

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var keyStorage: KeyStorage

    /**
     * adHelper loads interstitials on demand and the native ad for the screen. adHelper2 shows an
     * interstitial it already holds and supplies the dialog's native ad.
     */
    internal var adHelper = AdHelper(true)
    internal var adHelper2 = AdHelper(false)

    /**
     * Host callbacks: openList for the proxy list, showLoading and hideLoading for the connect
     * overlay driven by showAutoConnect, and launchLoadingDialog on service_launched.
     */
    interface OnFragmentListener {
        fun openList()
        fun showLoading(isNeedLaunchImmediately: Boolean)
        fun hideLoading()
        fun launchLoadingDialog()
    }

    private var listener: OnFragmentListener? = null
    private lateinit var mPref: SharedPreferences
    private var profile: Profile? = null
    /**
     * True until the launch check in updateLocalStatus acts, so the auto-connect or launch ad
     * happens at most once per fragment instance.
     */
    private var afterLaunching = false
    /**
     * Native ad shown in rlAd; it is kept so onViewCreated can render it again into a recreated
     * view.
     */
    private var nativeAd: NativeAd? = null

    /**
     * Listens on SocksVpnService.TAG for "update" extras: "start" loads the interstitial after a
     * connect, and "stop" resets the status ("time_over" when no time is left) unless a reconnect
     * is under way.
     */
    private val messageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val isRunning = intent.getStringExtra("update")

            if (isRunning == "start") {
                // true also requests an interstitial, besides the native ads.
                loadAd(true)
            } else if (isRunning == "stop") {
                if (!isFixLaunch) {
                    viewModel.statusLiveData.value =
                        if (keyStorage.countSeconds == 0) "time_over" else "not_init"
                }
            }
        }
    }

    /**
     * Injection fills viewModelFactory and keyStorage, which the view-model lookup and the
     * receiver below rely on.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (requireActivity().applicationContext as
                App).getComponent().inject(this)

        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(
            MainViewModel::class.java
        )
        // Registered here and removed in onDestroy, so stop broadcasts are handled even while the
        // view is gone.
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(messageReceiver, IntentFilter(SocksVpnService.TAG))

        timeLaunched = System.currentTimeMillis()
        afterLaunching = true

        // A restored fragment assumes the service was running, which turns off the launch
        // auto-connect; a missing argument also defaults to true.
        if (savedInstanceState == null) {
            isServiceRunning = requireArguments().getBoolean(KEY_SERVICE_RUNNING_AFTER_LAUNCH, true)
        } else {
            isServiceRunning = true
        }
        trafficSpeedMeasurer = TrafficSpeedMeasurer(TrafficSpeedMeasurer.TrafficType.ALL)
        // Measuring runs for the fragment's whole life; only the listener is attached, between
        // onResume and onPause.
        trafficSpeedMeasurer.startMeasuring()
        mPref = requireActivity().getSharedPreferences("profile", MODE_PRIVATE)
        // Binding with flags 0 does not create the service, so onServiceConnected fires only once
        // the service exists.
        createBinder()
    }

    /**
     * Does nothing while a binder is held; stopVpn clears binder and unbinds, so a later call
     * binds again.
     */
    private fun createBinder() {
        if (binder == null) {
            val intent = Intent(requireContext(), SocksVpnService::class.java)
            requireContext().bindService(intent, this, 0)
            // isBound tells onDestroy whether an unbindService call is needed.
            isBound = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isDestroy = false
        // Main toggle: time_over only shows a toast, success disconnects, and loading is ignored.
        // Any other status starts a new connect and disables the button until a later status
        // enables it again.
        requireView().findViewById<AppCompatImageView>(R.id.ivProxyBg)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (status == "time_over") {
                        Toast.makeText(requireContext(), R.string.proxy_time, Toast.LENGTH_SHORT)
                            .show()
                    } else if (status == "success" || status == "loading") {
                        if (status == "success") {
                            stopVpn()
                        }
                    } else {
                        requireView().findViewById<AppCompatImageView>(R.id.ivProxyBg)
                            .setClickable(false)
                        // The result comes back through proxyConfigLiveData or statusLiveData,
                        // both observed below.
                        viewModel.load()
                        isUserLaunched = true
                    }
                }
            })
        requireView().findViewById<LinearLayoutCompat>(R.id.llProxy)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    openProxies()
                }
            })
        // Reconnect, ignored while loading or not_init: it requests a new proxy, then stops the
        // current connection with isFixLaunch set so the service's stop broadcast does not reset
        // the status.
        requireView().findViewById<LinearLayoutCompat>(R.id.llFix)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (status != "loading") {
                        if (status != "not_init") {
                            isUserLaunched = true
                            viewModel.load()
                            isFixLaunch = true
                            stopVpn()
                        }
                    }
                }
            })
        requireView().findViewById<LinearLayout>(R.id.llPlusMinutes)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    loadRewardInter()
                }
            })
        // "loaded" is skipped because it is produced locally by the proxy observer; any other
        // value becomes status and redraws the UI.
        viewModel.statusLiveData.observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(t: String) {
                if (t != "loaded") {
                    status = t
                    updateStatus()
                }
            }
        })
        // Builds the profile from the delivered proxy and moves to loaded, which calls startVpn.
        // Resetting the LiveData to null afterwards stops a re-observing view from receiving the
        // same proxy and starting the VPN again.
        viewModel.proxyConfigLiveData.observe(
            viewLifecycleOwner,
            object : Observer<Proxy?> {
                override fun onChanged(t: Proxy?) {
                    if (t != null) {
                        keyStorage.proxyId = t.getId()
                        profile = Profile(mPref, getString(R.string.prof_default))
                        profile!!.isUserpw = true
                        profile!!.server = t.getAddress()
                        profile!!.port = t.port
                        profile!!.username = t.username
                        profile!!.password = t.password
                        status = "loaded"
                        updateStatus()
                        viewModel.proxyConfigLiveData.value = null
                    }
                }
            })

        // A native ad that loaded while the view was gone is rendered into the new view.
        if (nativeAd != null) {
            AdHelper.populateNativeAdView(
                layoutInflater,
                nativeAd!!,
                requireView().findViewById(R.id.rlAd)
            )
        }
    }

    /**
     * Called by TrafficSpeedMeasurer and posted to the UI thread. Real speeds show only while
     * connected, otherwise both labels show zero. The view check skips updates once the view is
     * destroyed.
     */
    override fun onTrafficSpeedMeasured(upStream: Double, downStream: Double) {
        AppLovinSdkUtils.runOnUiThread(object : Runnable {
            override fun run() {
                if (view?.findViewById<AppCompatTextView>(R.id.tvUpload) != null) {
                    if (status == "success") {
                        requireView().findViewById<AppCompatTextView>(R.id.tvUpload).text = NetworkUtils.parseSpeed(upStream, inBits)
                        requireView().findViewById<AppCompatTextView>(R.id.tvDownload).text = NetworkUtils.parseSpeed(downStream, inBits)
                    } else {
                        requireView().findViewById<AppCompatTextView>(R.id.tvUpload).text = NetworkUtils.parseSpeed(0.0, inBits)
                        requireView().findViewById<AppCompatTextView>(R.id.tvDownload).text = NetworkUtils.parseSpeed(0.0, inBits)
                    }
                }
            }
        })
    }

    /**
     * asInterface wraps the raw binder as the AIDL interface; the status is then checked again
     * because isRunning now has a binder to ask.
     */
    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        binder = IVpnService.Stub.asInterface(service)
        updateLocalStatus()
    }

    /**
     * Only the binder is cleared; isBound stays true, so onDestroy still unbinds.
     */
    override fun onServiceDisconnected(name: ComponentName) {
        binder = null
    }


    /**
     * Initializes the ads SDK and then handles the interstitial. With interStatus 0, no ad is
     * shown and the shown and closed handlers run directly, unless the overlay is up. Otherwise,
     * if a reload is wanted, a preloaded adHelper2 interstitial is shown, or adHelper loads one
     * that shows after loading only when the overlay is not up. Native ads load for both helpers
     * whenever nativeStatus is not 0.
     */
    private fun loadAd(isNeedLoadInter: Boolean) {
        MobileAds.initialize(requireContext(), object : OnInitializationCompleteListener {
            override fun onInitializationComplete(status: InitializationStatus?) {
                if (keyStorage.interStatus == 0) {
                    if (!isLoadingShow) {
                        // Calling both handlers in this order runs the same path as an ad that was
                        // shown and closed: first the watch-ad dialog, then the success status.
                        onInterShowed()
                        onInterClosed()
                    }
                } else if (isNeedLoadInter) {
                    if (adHelper2.isInterLoaded) {
                        adHelper2.canShowInterAfterLoading = true
                        adHelper2.setAdInterCallback(interCallback2)
                        adHelper2.showLoadedAd(requireActivity())
                        // onInterShowed runs right after the show is requested; the close arrives
                        // through interCallback2.
                        onInterShowed()
                    } else {
                        adHelper.canShowInterAfterLoading = !isLoadingShow
                        adHelper.initInterAds(requireActivity(), this@ProxyFragment)
                    }
                }
                if (keyStorage.nativeStatus != 0) {
                    adHelper.initNative(
                        requireActivity(),
                        this@ProxyFragment,
                        R.string.native_all_1,
                        R.string.native_all_2,
                        R.string.native_all_3
                    )
                    adHelper2.initNative(
                        requireActivity(),
                        object : AdNativeCallBack {
                            override fun onNativeLoaded(nativeAd: NativeAd) {
                                super.onNativeLoaded(nativeAd)
                                // The previous dialog ad is destroyed before it is replaced.
                                nativeAdDialog?.destroy()
                                nativeAdDialog = nativeAd
                                onNativeDialogLoaded()
                            }
                        },
                        R.string.native_all_1,
                        R.string.native_all_2,
                        R.string.native_all_3
                    )
                }
            }
        })
    }

    /**
     * Forwards the new ad to an open WatchAdDialog, if there is one; it is called only right after
     * nativeAdDialog is set.
     */
    internal fun onNativeDialogLoaded() {
        val dialog = childFragmentManager.findFragmentByTag(WatchAdDialog.TAG) as WatchAdDialog?
        dialog?.onNativeAdLoaded(nativeAdDialog!!)
    }

    /**
     * Passes adHelper2's close to the fragment's handler and then detaches itself, so each later
     * show sets the callback again, as loadAd and loadRewardInter do.
     */
    internal val interCallback2: AdInterCallback = object : AdInterCallback {
        override fun onInterClosed() {
            this@ProxyFragment.onInterClosed()
            adHelper2.setAdInterCallback(null)
        }
    }

    /**
     * For a reward, adds 3600 seconds to the stored total and sets millisUntilFinish from it; for
     * example, 600 s stored becomes 4200 s, which is 4,200,000 ms. Otherwise the watch-ad dialog
     * follows the connect ad.
     */
    override fun onInterShowed() {
        super.onInterShowed()
        if (isNeedReward) {
            isNeedReward = false
            keyStorage.countSeconds = keyStorage.countSeconds + 3600
            millisUntilFinish = 1000L * keyStorage.countSeconds
        } else {
            showAdDialog()
        }
        hideLoading()
        // With interStatus 2, TransparentActivity opens 50 ms after the show and the close handler
        // runs at once.
        if (keyStorage.interStatus == 2) {
            Handler(Looper.myLooper()!!).postDelayed(object : Runnable {
                override fun run() {
                    this@ProxyFragment.startActivity(Intent(this@ProxyFragment.requireContext(), TransparentActivity::class.java))

                    onInterClosed()
                }
            }, 50)
        }
    }

    /**
     * A failed reward ad clears the reward flag and shows an error toast; in every case the
     * loading overlay is hidden.
     */
    override fun onInterFailed() {
        super.onInterFailed()
        if (isNeedReward) {
            isNeedReward = false
            Toast.makeText(requireContext(), R.string.error, Toast.LENGTH_LONG).show()
            hideLoading()
        }
        showAutoConnect(false, false)
    }

    /**
     * After a connect ad, this is what posts success; after a reward ad, the status is left as it
     * is.
     */
    override fun onInterClosed() {
        super.onInterClosed()
        if (!isNeedReward) {
            viewModel.statusLiveData.value = "success"
        }
        showAutoConnect(false, false)
    }

    /**
     * While the fragment is paused, the dialog is deferred to onResume. A native ad that has
     * already loaded is handed over at once, and later ones arrive through onNativeDialogLoaded.
     */
    private fun showAdDialog() {
        if (isResume) {
            val watchAdDialog = WatchAdDialog()
            watchAdDialog.show(childFragmentManager, WatchAdDialog.TAG)

            if (nativeAdDialog != null) {
                watchAdDialog.onNativeAdLoaded(nativeAdDialog!!)
            }
        } else {
            isNeedShowAdDialog = true
        }
    }

    /**
     * Ignored when the view is gone; otherwise the old screen ad is destroyed and replaced. With
     * nativeStatus 2, flDisableClick gets a do-nothing listener, which makes it clickable so it
     * takes the taps.
     */
    override fun onNativeLoaded(nativeAd: NativeAd) {
        super.onNativeLoaded(nativeAd)
        if (view?.findViewById<RelativeLayout>(R.id.rlAd) != null) {
            this.nativeAd?.destroy()
            this.nativeAd = nativeAd
            AdHelper.populateNativeAdView(
                layoutInflater,
                nativeAd,
                requireView().findViewById(R.id.rlAd)
            )
            if (keyStorage.nativeStatus == 2) {
                requireView().findViewById<FrameLayout>(R.id.flDisableClick)
                    .setOnClickListener(NoOpClickListener)
            }
        }
    }

    /**
     * Extra-time flow. With interStatus 0, the 3600 s are granted after 1000 ms without an ad, and
     * the countdown restarts from the new total. Otherwise an interstitial is shown or loaded with
     * isNeedReward set, and onInterShowed grants the time.
     */
    fun loadRewardInter() {
        showLoading()
        isNeedReward = true
        if (keyStorage.interStatus == 0) {
            Handler(Looper.myLooper()!!).postDelayed(object : Runnable {
                override fun run() {
                    // The grant is skipped entirely if the view is gone by the time the delay
                    // ends.
                    if (view?.findViewById<LinearLayoutCompat>(R.id.llFix) != null) {
                        keyStorage.countSeconds = keyStorage.countSeconds + 3600
                        millisUntilFinish = 1000L * keyStorage.countSeconds
                        isNeedReward = false
                        hideLoading()
                        timer?.cancel()
                        showTimer()
                    }
                }
            }, 1000)
        } else {
            MobileAds.initialize(requireContext(), object : OnInitializationCompleteListener {
                override fun onInitializationComplete(status: InitializationStatus?) {
                    isNeedReward = true
                    // interStatus 1 on adHelper2 is taken as an interstitial ready to show.
                    if (adHelper2.interStatus == 1) {
                        adHelper2.canShowInterAfterLoading = true
                        adHelper2.setAdInterCallback(interCallback2)
                        adHelper2.showLoadedAd(requireActivity())
                        onInterShowed()
                    } else {
                        adHelper.canShowInterAfterLoading = true
                        adHelper.initInterAds(requireActivity(), this@ProxyFragment)
                    }
                }
            })
        }
    }

    fun loadAd() {

    }

    fun showAd() {

    }

    /**
     * millisUntilFinish is reloaded from storage before showTimer, which also needs status success
     * and isResume true.
     */
    override fun onResume() {
        super.onResume()
        isResume = true
        adHelper.setResume(true, requireActivity())
        adHelper2.setResume(true, requireActivity())
        updateLocalStatus()
        millisUntilFinish = 1000L * keyStorage.countSeconds
        trafficSpeedMeasurer.registerListener(this)
        showTimer()
        if (isNeedShowAdDialog) {
            isNeedShowAdDialog = false
            showAdDialog()
        }
    }

    /**
     * Pausing cancels the countdown; onResume rebuilds it from keyStorage.countSeconds.
     */
    override fun onPause() {
        super.onPause()
        adHelper.setResume(false, requireActivity())
        adHelper2.setResume(false, requireActivity())
        isResume = false
        trafficSpeedMeasurer.removeListener()
        timer?.cancel()
    }

    /**
     * Sets status from the bound service unless a user-started connect is in progress. Only once,
     * within 2000 ms of creation: if the service is running, it shows the overlay and the connect
     * ad. If the service is not running and was not running at launch, it grants 10 s when none
     * remain, shows the overlay and requests a proxy after 2000 ms.
     */
    fun updateLocalStatus() {
        if (!isUserLaunched) {
            // This local hides the field; the field changes only through the observer, and only
            // when the LiveData value differs.
            val status: String
            if (isRunning()) {
                status = "success"
                if (System.currentTimeMillis() - timeLaunched < 2000 && afterLaunching) {
                    afterLaunching = false
                    showAutoConnect(true, true)
                    loadAd(true)
                }
            } else {
                status = "not_init"
                // Auto-connect when the service was not running at app launch
                if (!isServiceRunning && System.currentTimeMillis() - timeLaunched < 2000 && afterLaunching) {
                    afterLaunching = false
                    if (keyStorage.countSeconds == 0) {
                        keyStorage.countSeconds = keyStorage.countSeconds + 10
                    }
                    showAutoConnect(true, false)
                    Handler(Looper.myLooper()!!).postDelayed(object : Runnable {
                        override fun run() {
                            viewModel.load()
                        }
                    }, 2000)
                }
            }
            // Posting only on a change avoids running updateStatus again for the same status.
            if (viewModel.statusLiveData.value != status) {
                viewModel.statusLiveData.setValue(status)
            }
        }
    }

    /**
     * Unbinds only while bound, since stopVpn may already have unbound.
     */
    override fun onDestroy() {
        super.onDestroy()
        trafficSpeedMeasurer.stopMeasuring()
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(messageReceiver)
        if (isBound) requireContext().unbindService(this)
        adHelper.destroy()
        adHelper2.destroy()
    }

    private fun openProxies() {
        loadAd()
        if (listener != null) {
            listener!!.openList()
        }
    }


    /**
     * Dispatches on status; service_launched only opens the host's loading dialog while the
     * overlay is up.
     */
    private fun updateStatus() {
        when (status) {
            "loaded" -> initStatusLoaded()
            "not_init", "time_over" -> initStatusNotInit()
            "loading" -> initStatusLoading()
            "error_no_internet" -> initStatusErrorNoInternet()
            "success" -> initStatusSuccess()
            "error_other" -> initStatusErrorOther()
            "service_launched" -> {
                if (isLoadingShow) {
                    if (listener != null) {
                        listener!!.launchLoadingDialog()
                    }
                }
            }
        }
    }

    /**
     * Shared by not_init and time_over, which both clear isUserLaunched and enable the toggle
     * again. time_over differs in its text and makes rlAddTime visible again after
     * setLaunched(false) hid it.
     */
    private fun initStatusNotInit() {
        isUserLaunched = false
        requireView().findViewById<AppCompatTextView>(R.id.tvStatus).setTextColor(Color.WHITE)
        requireView().findViewById<AppCompatImageView>(R.id.ivProxyBg).setClickable(true)
        requireView().findViewById<View>(R.id.viewBgDark).visibility = View.VISIBLE
        requireView().findViewById<LottieAnimationView>(R.id.lavStatus).setAnimation(R.raw.off)
        requireView().findViewById<LottieAnimationView>(R.id.lavStatus).playAnimation()
        setLaunched(false)

        if (status == "not_init") {
            requireView().findViewById<AppCompatTextView>(R.id.tvStatus).setText(R.string.proxy_tap)
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tvStatus)
                .setText(R.string.proxy_time)
            requireView().findViewById<RelativeLayout>(R.id.rlAddTime).visibility = View.VISIBLE
        }
    }

    /**
     * The toggle stays disabled from the click until a later status enables it.
     */
    private fun initStatusLoading() {
        requireView().findViewById<AppCompatTextView>(R.id.tvStatus).setTextColor(Color.WHITE)
        requireView().findViewById<View>(R.id.viewBgDark).visibility = View.VISIBLE
        requireView().findViewById<LottieAnimationView>(R.id.lavStatus).setAnimation(R.raw.off)
        requireView().findViewById<LottieAnimationView>(R.id.lavStatus).playAnimation()
        requireView().findViewById<AppCompatTextView>(R.id.tvStatus)
            .setText(R.string.proxy_connecting)
        setLaunched(false)
    }

    /**
     * Errors show a toast and fall back to not_init, which redraws through the observer.
     */
    private fun initStatusErrorNoInternet() {
        isFixLaunch = false
        showAutoConnect(false, false)
        Toast.makeText(requireContext(), R.string.error_internet, Toast.LENGTH_LONG).show()
        viewModel.statusLiveData.value = "not_init"
    }

    private fun initStatusErrorOther() {
        isFixLaunch = false
        showAutoConnect(false, false)
        Toast.makeText(requireContext(), R.string.error, Toast.LENGTH_LONG).show()
        viewModel.statusLiveData.value = "not_init"
    }

    /**
     * loaded is the only status that starts the VPN.
     */
    private fun initStatusLoaded() {
        isFixLaunch = false
        startVpn()
    }

    /**
     * The overlay stays up while isLoadingShow is true; onInterClosed or onInterFailed hides it.
     * Clearing isUserLaunched lets later service checks update the status again.
     */
    private fun initStatusSuccess() {
        if (!isLoadingShow) {
            showAutoConnect(false, false)
        }
        requireView().findViewById<AppCompatImageView>(R.id.ivProxyBg).setClickable(true)
        requireView().findViewById<View>(R.id.viewBgDark).visibility = View.GONE
        requireView().findViewById<LottieAnimationView>(R.id.lavStatus).setAnimation(R.raw.shield)
        requireView().findViewById<LottieAnimationView>(R.id.lavStatus).playAnimation()
        requireView().findViewById<AppCompatTextView>(R.id.tvStatus)
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.yellow))
        setLaunched(true)
        isUserLaunched = false
    }

    /**
     * The only place isLoadingShow changes; the host decides what showLoading and hideLoading
     * display.
     */
    private fun showAutoConnect(isShow: Boolean, isNeedLaunchImmediately: Boolean) {
        if (isShow) {
            isLoadingShow = true
            listener?.showLoading(isNeedLaunchImmediately)
        } else {
            isLoadingShow = false
            listener?.hideLoading()
        }
    }

    /**
     * Connected shows the add-time row, turns the fix icon on and starts the countdown;
     * disconnected hides the row, turns the icon off and cancels the countdown.
     */
    private fun setLaunched(isLaunched: Boolean) {
        if (isLaunched) {
            requireView().findViewById<RelativeLayout>(R.id.rlAddTime).visibility = View.VISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.ivFix)
                .setImageResource(R.drawable.fix_on)
            showTimer()
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rlAddTime).visibility = View.INVISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.ivFix)
                .setImageResource(R.drawable.fix_off)
            timer?.cancel()
        }
    }

    /**
     * Restarts the countdown from millisUntilFinish, cancelling any running Timer first. It does
     * nothing at zero, when not connected or while paused.
     */
    private fun showTimer() {
        if (millisUntilFinish != 0L && status == "success" && isResume) {
            timer?.cancel()
            timer = Timer(millisUntilFinish, 1000)
            timer!!.start()
        }
    }


    /**
     * Each tick stores the remaining ms and redraws; onFinish sets zero, so updateTime posts
     * time_over.
     */
    inner class Timer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            this@ProxyFragment.millisUntilFinish = 0L
            this@ProxyFragment.updateTime()
        }

        override fun onTick(millisUntilFinished: Long) {
            this@ProxyFragment.millisUntilFinish = millisUntilFinished
            this@ProxyFragment.updateTime()
        }
    }

    /**
     * Shows the remaining time as hh:mm:ss; for example, 3,725,000 ms is 3725 s, which prints
     * 01:02:05. Hours are not capped, so 360,000 s prints 100:00:00.
     */
    private fun updateTime() {
        if (millisUntilFinish == 0L) {
            viewModel.statusLiveData.setValue("time_over")
        } else {
            val mills = millisUntilFinish / 1000
            requireView().findViewById<AppCompatTextView>(R.id.tvStatus)
                .setText(
                    String.format(
                        "%02d:%02d:%02d",
                        mills / 3600, mills % 3600 / 60, mills % 60
                    )
                )
        }
    }

    /**
     * Swaps the add-time button for a spinner; hideLoading swaps them back and skips this when the
     * view is gone.
     */
    private fun showLoading() {
        requireView().findViewById<LinearLayout>(R.id.llPlusMinutes).visibility = View.GONE
        requireView().findViewById<LottieAnimationView>(R.id.lavPb).visibility = View.VISIBLE
    }

    private fun hideLoading() {
        if (view?.findViewById<LinearLayout>(R.id.llPlusMinutes) != null) {
            requireView().findViewById<LinearLayout>(R.id.llPlusMinutes).visibility = View.VISIBLE
            requireView().findViewById<LottieAnimationView>(R.id.lavPb).visibility = View.GONE
        }
    }

    /**
     * interStatus 1 shows the interstitial adHelper already holds, 2 only hides the overlay, and
     * other values do nothing.
     */
    fun onTimeEnded() {
        adHelper.canShowInterAfterLoading = true
        if (adHelper.interStatus == 1) {
            adHelper.showLoadedAd(requireActivity())
        } else if (adHelper.interStatus == 2) {
            showAutoConnect(false, false)
        }
    }

    /**
     * Does nothing without a binder. Errors from the remote stop are printed and ignored, so
     * unbinding still happens. Clearing the binder lets createBinder bind again. not_init is
     * posted only when the stop was not user-started, because a reconnect gets its status from the
     * new load.
     */
    private fun stopVpn() {
        if (binder == null) return

        try {
            binder!!.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        binder = null
        requireContext().unbindService(this)
        isBound = false

        if (!isUserLaunched) {
            viewModel.statusLiveData.value = "not_init"
        }
    }

    /**
     * Without a binder the service counts as not running.
     */
    private fun isRunning(): Boolean {
        return if (binder != null) {
            binder!!.isRunning
        } else false
    }


    /**
     * VpnService.prepare returns an Intent when the user still has to grant VPN permission, and
     * that screen is started from the activity with REQUEST_VPN. A null Intent means permission is
     * already held, so the success path runs directly.
     */
    private fun startVpn() {
        val intent: Intent? = VpnService.prepare(requireContext())

        if (intent != null) {
            requireActivity().startActivityForResult(intent, REQUEST_VPN)
        } else {
            onActivityResult(REQUEST_VPN, RESULT_OK, null)
        }
    }

    /**
     * The same reconnect as llFix, but without the status checks.
     */
    fun updateProxy() {
        isUserLaunched = true
        viewModel.load()
        isFixLaunch = true
        stopVpn()
    }

    /**
     * After a refusal, it asks again while permission is still missing; otherwise it resets to
     * not_init and hides the overlay. On success, service_launched is posted first, then the
     * service is started with the loaded profile and bound.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_VPN) {
            if (resultCode != RESULT_OK) {
                val intent: Intent? = VpnService.prepare(requireContext())

                if (intent != null) {
                    startActivityForResult(intent, REQUEST_VPN)
                } else {
                    viewModel.statusLiveData.value = "not_init"
                    showAutoConnect(false, false)
                }
            } else {
                // With no profile, nothing starts and the status stays service-independent.
                if (profile != null) {
                    viewModel.statusLiveData.value = "service_launched"
                    Utility.startVpn(
                        requireContext(),
                        profile!!
                    )
                    createBinder()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isDestroy = true
    }

    /**
     * The host activity must implement OnFragmentListener; any other host fails with an exception
     * at attach.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context !is OnFragmentListener) {
            throw RuntimeException("$context must implement OnFragmentListener")
        }
        listener = context
    }

    /**
     * Cleared so that later callbacks, which all check listener for null, no longer reach the old
     * host.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
    }
}
