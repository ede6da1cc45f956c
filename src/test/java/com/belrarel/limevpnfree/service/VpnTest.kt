package com.belrarel.limevpnfree.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.belrarel.limevpnfree.ApiServer
import com.belrarel.limevpnfree.Host
import com.belrarel.limevpnfree.IVpnService
import com.belrarel.limevpnfree.R
import com.belrarel.limevpnfree.model.Profile
import com.belrarel.limevpnfree.screens.activities.MainActivity
import com.belrarel.limevpnfree.screens.fragments.ProxyFragment
import com.belrarel.limevpnfree.utils.NetworkUtils.parseSpeed
import com.belrarel.limevpnfree.utils.Utility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowTrafficStats

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class VpnTest {
    /**
     * A fresh Host per test, made in setUp.
     */
    private lateinit var host: Host
    private lateinit var main: MainActivity
    /**
     * A getter, so it always reads the current host's service.
     */
    private val keys get() = host.service.keyStorage
    /**
     * The binder is local, so asInterface gives back the service's own stub.
     */
    private val vpn get() = IVpnService.Stub.asInterface(host.service.onBind(Intent()))
    private fun text(id: Int) = main.requireViewById<TextView>(id).text.toString()
    private fun tap(id: Int) = main.requireViewById<View>(id).performClick()

    @Before
    fun setUp() {
        host = Host()
        keys.countSeconds = 60 // the test's own setup: time to connect
    }

    private fun open() {
        main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.makeIntent(host.app, true)).setup().get()
        host.run(500)
    }

    private fun connect() {
        tap(R.id.ivProxyBg)
        // Connected once the service runs and the status shows an HH:MM:SS countdown.
        host.waitFor { text(R.id.tvStatus).takeIf { vpn.isRunning && it.matches(Regex("\\d\\d:\\d\\d:\\d\\d")) } }
    }

    /** Connect: a tap starts the service with the loaded proxy and shows the countdown. */
    @Test
    fun tapConnects() {
        open()
        connect()
        assertTrue(vpn.isRunning)
        val t = host.service.tunnel!!
        assertTrue(t.isRunning)
        // The local SOCKS port is 10800 plus the proxy id.
        assertEquals(10800 + keys.proxyId, t.socksPort)
        assertEquals("127.0.0.1", t.socksServer)
        // 60 s were stored, so 00:01:00 or a lower 00:00:xx after ticks.
        assertTrue(text(R.id.tvStatus).matches(Regex("00:00:[0-5]\\d|00:01:00")))
    }

    /** Disconnect: a tap while connected stops the service. */
    @Test
    fun tapStops() {
        open()
        connect()
        tap(R.id.ivProxyBg)
        host.run(500)
        assertFalse(vpn.isRunning)
        assertFalse(host.service.tunnel!!.isRunning)
        assertEquals(main.getString(R.string.proxy_tap), text(R.id.tvStatus))
    }

    /** Fix: loads another proxy and restarts the service with it. */
    @Test
    fun fixReconnects() {
        open()
        connect()
        val old = host.service.tunnel!!
        val id = keys.proxyId
        tap(R.id.llFix)
        // !== waits for a new tunnel object, not just a running one.
        host.waitFor { host.service.tunnel.takeIf { it !== old && vpn.isRunning } }
        assertFalse(old.isRunning)
        assertNotEquals(id, keys.proxyId)
        assertEquals(10800 + keys.proxyId, host.service.tunnel!!.socksPort)
        assertTrue(vpn.isRunning)
    }

    /** Time-out: the countdown reaching 0 stops the service and shows the time-over state. */
    @Test
    fun timeRunsOut() {
        // 4 s, so the 5 s run below passes zero.
        keys.countSeconds = 4 // the test's own setup: little time left
        open()
        connect()
        host.run(5000)
        assertEquals(0, keys.countSeconds)
        assertFalse(vpn.isRunning)
        assertEquals(main.getString(R.string.proxy_time), text(R.id.tvStatus))
    }

    /** Speeds: TrafficStats' byte counts show as upload/download speeds while connected; a sample queued as the view goes is skipped; the fragment's going unbinds it. */
    @Test
    fun speedsShow() {
        open()
        connect()
        // Shown in bits: e.g. 256 KiB in one second is 2 Mb/s, 1 KiB is 8 Kb/s.
        ShadowTrafficStats.setTotalTxBytes(256 * 1024)
        ShadowTrafficStats.setTotalRxBytes(1024)
        host.run(1000)
        // The measurer runs on its own looper; idle it, then the main looper to deliver its
        // result.
        ShadowLooper.getAllLoopers().filter { it.thread.name == "TrafficSpeedMeasurer" }.forEach { shadowOf(it).idle() }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(text(R.id.tvUpload).endsWith(" Mb/s"))
        assertTrue(text(R.id.tvDownload).endsWith(" Kb/s"))
        val f = main.supportFragmentManager.findFragmentByTag(MainActivity.TAG_PROXY) as ProxyFragment
        // This sample is posted and the fragment removed before it runs, so the update must not
        // touch the gone view.
        f.onTrafficSpeedMeasured(1.0, 1.0)
        main.supportFragmentManager.beginTransaction().remove(f).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        // The fragment is the service connection, so its removal must unbind it.
        assertTrue(f in shadowOf(host.app).unboundServiceConnections)
    }

    /** parseSpeed: bits vs bytes, 1024 steps, the largest unit and zero. */
    @Test
    fun speedFormat() {
        assertEquals("0 b/s", parseSpeed(0.0, true))
        assertEquals("0 B/s", parseSpeed(0.0, false))
        // 128 bytes are 1024 bits, i.e. 1.0 Kb.
        assertEquals("1.0 Kb/s", parseSpeed(128.0, true))
        assertEquals("1023.0 B/s", parseSpeed(1023.0, false))
        assertEquals("1.0 KB/s", parseSpeed(1024.0, false))
        assertEquals("1.5 MB/s", parseSpeed(1536.0 * 1024, false))
        // GB is the largest unit, so this stays 1024.0 GB rather than moving up.
        assertEquals("1024.0 GB/s", parseSpeed(1024.0 * 1024 * 1024 * 1024, false))
    }

    /** Service: counts down once a second; stop/isRunning work through a remote binder's Proxy. */
    @Test
    fun countdownAndRemoteBinder() {
        keys.countSeconds = 3 // the test's own setup
        val updates = ArrayList<String>()
        LocalBroadcastManager.getInstance(host.app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) { updates.add(i.getStringExtra("update")!!) }
        }, IntentFilter(SocksVpnService.TAG))
        // The profile's port 99 is used directly as the SOCKS port.
        val profile = Profile(host.app.getSharedPreferences("profile", 0), "t").apply { server = "10.1.1.1"; port = 99 }
        Utility.startVpn(host.app, profile)
        host.run(1500)
        val stub = host.service.onBind(Intent()) as Binder
        // A plain Binder has no local interface, so asInterface gives a Proxy and calls go through
        // Parcels.
        val remote = IVpnService.Stub.asInterface(object : Binder() {
            override fun onTransact(c: Int, d: Parcel, r: Parcel?, f: Int) = stub.transact(c, d, r, f)
        })
        // 1.5 s allows one tick: 3 becomes 2.
        assertEquals(2, keys.countSeconds)
        assertTrue(remote.isRunning)
        assertEquals(99, host.service.tunnel!!.socksPort)
        remote.stop()
        host.run(3000)
        assertFalse(remote.isRunning)
        // Still 2 after 3 s: stopping halts the countdown.
        assertEquals(2, keys.countSeconds)
        assertEquals(listOf("start", "stop"), updates)
        assertTrue(shadowOf(host.service).isStoppedBySelf)
    }

    companion object {
        @ClassRule @JvmField
        val server = ApiServer()
    }
}
