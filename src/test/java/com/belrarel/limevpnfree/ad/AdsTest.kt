/*
 * Drives the app's ad paths under Robolectric: remote-config statuses stored at start, the
 * interstitial and watch-ad dialog on connect, native ads in the list and settings, and AdHelper's
 * show-or-hold logic. Tests write ad statuses through KeyStorage before building MainActivity.
 * They move time on with host.run or poll with host.waitFor, and set MobileAds.failLoads to make
 * every ad load fail. Each built controller is kept in acts so reset can tear it down, clear
 * failLoads and empty the remote-config defaults after every test.
 */
package com.belrarel.limevpnfree.ad

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import com.belrarel.limevpnfree.ApiServer
import com.belrarel.limevpnfree.Host
import com.belrarel.limevpnfree.IVpnService
import com.belrarel.limevpnfree.R
import com.belrarel.limevpnfree.data.KeyStorage
import com.belrarel.limevpnfree.screens.activities.MainActivity
import com.belrarel.limevpnfree.screens.activities.StartActivity
import com.belrarel.limevpnfree.screens.activities.TransparentActivity
import com.belrarel.limevpnfree.screens.dialogs.WatchAdDialog
import com.belrarel.limevpnfree.screens.fragments.ProxyFragment
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import org.junit.After
import org.junit.Assert.*
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Fixes a 360 by 640 dp screen for every test of the class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class AdsTest {
    private val host = Host()
    /**
     * Another KeyStorage on the same app reads the same stored values, as keyStorageKeepsChoice in
     * DataTest checks, which is how values written here reach the activities.
     */
    private val ks = KeyStorage(host.app)
    /**
     * reset pauses, stops and destroys each of these in the order Android takes a resumed activity
     * down.
     */
    private val acts = ArrayList<ActivityController<*>>()

    @After
    fun reset() {
        acts.forEach { it.pause().stop().destroy() }
        // failLoads is global state on the MobileAds object, so a test that leaves it set would
        // make later loads fail too.
        MobileAds.failLoads = false
        // Defaults set by remoteStatusesStoredAtStart would otherwise outlive that test.
        Firebase.remoteConfig.setDefaultsAsync(emptyMap())
    }

    /**
     * Writes both statuses before setup so they are in place when the activity starts; inter
     * defaults to 0, which nativesInListAndSettings relies on.
     */
    private fun main(native: Int, inter: Int = 0): MainActivity {
        ks.nativeStatus = native
        ks.interStatus = inter
        ks.countSeconds = 100 // the test's own state: time left to connect
        return Robolectric.buildActivity(MainActivity::class.java, MainActivity.makeIntent(host.app, true)).setup().also { acts += it }.get()
    }

    /**
     * Native defaults to 1; the fragment is found by TAG_PROXY, left to settle 100 ms, then its
     * ivProxyBg background is tapped.
     */
    private fun connect(inter: Int, native: Int = 1): ProxyFragment {
        val f = main(native, inter).supportFragmentManager.findFragmentByTag(MainActivity.TAG_PROXY) as ProxyFragment
        host.run(100)
        f.requireView().findViewById<View>(R.id.ivProxyBg).performClick()
        // takeIf gives null until the status is "success", so the wait goes on even once the
        // dialog view exists; callers start connected with the dialog shown.
        host.waitFor { dialog(f)?.view?.takeIf { f.viewModel.statusLiveData.value == "success" } }
        return f
    }

    /**
     * Null once no WatchAdDialog is attached, which is how tests check that it was dismissed.
     */
    private fun dialog(f: ProxyFragment) = f.childFragmentManager.findFragmentByTag(WatchAdDialog.TAG) as WatchAdDialog?
    private fun ad(v: View) = v.findViewById<ViewGroup>(R.id.rlAd).getChildAt(0) is NativeAdView
    /**
     * Returns performClick's result after host.run(200) lets posted ad callbacks and toasts run.
     */
    private fun tap(v: View, id: Int) = v.findViewById<View>(id).performClick().also { host.run(200) }

    /** Remote values 1/1 set before StartActivity are stored as the ad statuses 1 s after create. */
    @Test
    fun remoteStatusesStoredAtStart() {
        // Defaults must be in place before StartActivity is built so its config read sees them.
        Firebase.remoteConfig.setDefaultsAsync(mapOf("inter_status" to 1L, "native_status" to 1L))
        Robolectric.buildActivity(StartActivity::class.java).setup()
        // At 900 ms the 1 s delay has not passed, so interStatus still reads 0; 300 ms more
        // crosses it and both statuses read 1.
        host.run(900)
        assertEquals(0, ks.interStatus)
        host.run(300)
        assertEquals(1, ks.interStatus)
        assertEquals(1, ks.nativeStatus)
    }

    /** Connect with interStatus 1: interstitial, watch-ad dialog, connected, natives; failed loads toast, the button adds an hour. */
    @Test
    fun connectShowsInterThenDialog() {
        val f = connect(1)
        val v = f.requireView()
        assertEquals("success", f.viewModel.statusLiveData.value)
        // Binding the service and reading isRunning checks that the VPN started, not only the
        // screen status.
        assertTrue((host.service.onBind(Intent()) as IVpnService).isRunning)
        // 0 here, against 1 for a held ad and 2 after a failed load in interShowOrHold.
        assertEquals(0, f.adHelper.interStatus)
        assertTrue(ad(v))
        // With native status 1 the ad area has no tap guard; status2OpensTransparentAndGuardsTaps
        // checks the opposite.
        assertFalse(v.findViewById<View>(R.id.flDisableClick).hasOnClickListeners())
        val d = dialog(f)!!.requireView()
        assertTrue(ad(d))
        // While loads fail, the watch-ad tap shows the error toast and the button stays visible.
        MobileAds.failLoads = true
        tap(d, R.id.btnWatchAd)
        assertEquals(host.app.getString(R.string.error), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.btnWatchAd).visibility)
        // The llPlusMinutes tap brings the toast count to 2.
        tap(v, R.id.llPlusMinutes)
        assertEquals(2, ShadowToast.shownToastCount())
        MobileAds.failLoads = false
        val before = ks.countSeconds
        // 3590 rather than 3600 leaves room for seconds that pass on the countdown during the
        // test.
        tap(d, R.id.btnWatchAd)
        assertNull(dialog(f))
        assertTrue(ks.countSeconds > before + 3590)
    }

    /** With interStatus 0 the watch-ad button adds the hour after the 1 s delay, with no ad; leaving within that second is no crash. */
    @Test
    fun rewardWithoutAds() {
        val f = connect(0)
        val before = ks.countSeconds
        // Right after the tap no time is added; countSeconds can only have dropped.
        tap(dialog(f)!!.requireView(), R.id.btnWatchAd)
        assertTrue(ks.countSeconds <= before)
        // 2500 ms covers the 1 s delay with margin.
        host.run(2500)
        assertNull(dialog(f))
        assertTrue(ks.countSeconds > before + 3590)
        // Leaving through llPlusMinutes and llProxy, then running 1 s more, passes as long as
        // nothing throws.
        tap(f.requireView(), R.id.llPlusMinutes)
        tap(f.requireView(), R.id.llProxy)
        host.run(1000)
    }

    /** Status 2: TransparentActivity opens after the interstitial shows, and the ad area gets the tap guard. */
    @Test
    fun status2OpensTransparentAndGuardsTaps() {
        val f = connect(2, 2)
        // Robolectric removes an intent from the queue when nextStartedActivity reads it, so the
        // wait polls until one is started.
        val next = host.waitFor { shadowOf(host.app).nextStartedActivity }
        assertEquals(TransparentActivity::class.java.name, next!!.component!!.className)
        assertTrue(f.requireView().findViewById<View>(R.id.flDisableClick).hasOnClickListeners())
    }

    /** Native ads fill the list's slots 2 and 5 and the settings; the connect screen's ad may come in while its view is gone. */
    @Test
    fun nativesInListAndSettings() {
        val m = main(1)
        tap(m.window.decorView, R.id.llProxy)
        // The next line hands the connect fragment an ad while its view is behind the list.
        val elv = host.waitFor { m.findViewById<ExpandableListView>(R.id.elv)?.expandableListAdapter }!!
        (m.supportFragmentManager.findFragmentByTag(MainActivity.TAG_PROXY) as ProxyFragment).onNativeLoaded(NativeAd("Ad", "", "Open"))
        host.run(200)
        // getGroupView builds each row afresh; a new ExpandableListView is passed only as the
        // parent the inflater needs.
        for (g in listOf(2, 5)) assertNotNull(elv.getGroupView(g, false, null, ExpandableListView(m)).findViewById<NativeAdView>(R.id.nativeAdView))
        // Popping the back stack returns to the connect screen, where tvSettings lives.
        m.supportFragmentManager.popBackStackImmediate()
        tap(m.window.decorView, R.id.tvSettings)
        assertTrue(ad(m.supportFragmentManager.findFragmentById(R.id.flContainer)!!.requireView()))
    }

    /** AdHelper shows a loaded interstitial on load when resumed, on the next resume when not, holds it without the flag, reports failure. */
    @Test
    fun interShowOrHold() {
        // A plain Activity, so no app screen loads ads of its own.
        val a = Robolectric.buildActivity(Activity::class.java).create().get()
        // Records 's' for showed, 'c' for closed and 'f' for failed, in call order.
        val log = StringBuilder()
        val cb = object : AdInterCallback {
            override fun onInterShowed() { log.append('s') }
            override fun onInterClosed() { log.append('c') }
            override fun onInterFailed() { log.append('f') }
        }
        fun load(h: AdHelper, expect: String) {
            h.initInterAds(a, cb)
            host.run(100)
            assertEquals(expect, log.toString())
        }
        // Without the flag a loaded ad is held: nothing is logged and interStatus is 1 until
        // showLoadedAd.
        val hold = AdHelper()
        load(hold, "")
        assertEquals(1, hold.interStatus)
        hold.showLoadedAd(a)
        host.run(100)
        // showLoadedAd logs "sc" because the ad's shown and dismissed callbacks are posted as two
        // messages.
        assertEquals("sc", log.toString())
        // With the flag the first load already logs "sc"; setResume(true, a) adds another "sc",
        // and a further load a third.
        val show = AdHelper(true)
        load(show, "sc")
        show.setResume(true, a)
        host.run(100)
        assertEquals("scsc", log.toString())
        load(show, "scscsc")
        MobileAds.failLoads = true
        // With failLoads set a load logs only 'f', and interStatus becomes 2.
        load(show, "scscscf")
        assertEquals(2, show.interStatus)
    }

    companion object {
        @ClassRule @JvmField
        val server = ApiServer()
    }
}
