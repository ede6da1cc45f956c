package com.belrarel.limevpnfree.service

import android.content.Intent
import android.net.VpnService
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.ParcelFileDescriptor
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.belrarel.limevpnfree.App
import com.belrarel.limevpnfree.IVpnService
import com.belrarel.limevpnfree.R
import com.belrarel.limevpnfree.data.DataRepository
import com.belrarel.limevpnfree.data.KeyStorage
import com.belrarel.limevpnfree.model.Profile
import tun2socks.Tun2Socks
import java.net.InetAddress
import javax.inject.Inject

/**
 * Routes all traffic through a tun device into the SOCKS server of the Profile it was started
 * with, for as long as keyStorage.countSeconds lasts: one second is taken off each second, and at
 * 0 (or on stop()) everything is closed, "stop" is broadcast and the service stops itself.
 */
class SocksVpnService : VpnService() {

    /**
     * Each subscriber gets its own instance, because MembersInjector.create and
     * MainViewModel_Factory.create build a new object on every call.
     */
    companion object {
        /** LocalBroadcast action; extra "update" is "start" or "stop". */
        const val TAG = "SocksVpnService"
        /** Intent extra with the name of the Profile (in the "profile" prefs) to connect with. */
        const val EXTRA_PROFILE_NAME = "profile_name"
    }

    @Inject
    lateinit var keyStorage: KeyStorage

    @Inject
    lateinit var repository: DataRepository

    /**
     * The countdown runs on the main thread, as do the binder's stop calls into stopVpn state.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var tun: ParcelFileDescriptor? = null
    var tunnel: Tun2Socks? = null
        private set
    private var vpnRunning = false

    private val binder = object : IVpnService.Stub() {
        override fun stop() {
            stopVpn()
        }

        override fun isRunning(): Boolean = vpnRunning
    }

    /**
     * Decrementing only above 0 keeps the count from going negative; a count already at 0 stops
     * the VPN on the first tick.
     */
    private val countdown = object : Runnable {
        override fun run() {
            if (keyStorage.countSeconds > 0) {
                keyStorage.countSeconds = keyStorage.countSeconds - 1
            }
            if (keyStorage.countSeconds <= 0) {
                stopVpn()
            } else {
                handler.postDelayed(this, 1000)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        (application as App).component.inject(this)
    }

    override fun onBind(intent: Intent?): IBinder? {
        // The system binds with SERVICE_INTERFACE and gets VpnService's own binder; any other
        // bind, the app's included, gets the IVpnService stub.
        if (intent?.action == VpnService.SERVICE_INTERFACE) {
            return super.onBind(intent)
        }
        return binder
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A start while running replaces the connection with the newly given profile.
        if (vpnRunning) {
            closeTunnel()
        }
        val profile = Profile(
            getSharedPreferences("profile", MODE_PRIVATE),
            intent!!.getStringExtra(EXTRA_PROFILE_NAME)!!
        )
        // establish() gives null without consent (and always under Robolectric).
        tun = Builder()
            .setSession(getString(R.string.app_name))
            .addAddress(InetAddress.getByName("10.0.0.2"), 32)
            .addRoute(InetAddress.getByName("0.0.0.0"), 0)
            .addDnsServer(InetAddress.getByName("8.8.8.8"))
            .establish()
        // The SOCKS bridge takes the tun descriptor, so the descriptor must exist before the
        // bridge starts.
        tunnel = Tun2Socks(tun, profile.server, profile.port, profile.username, profile.password)
        tunnel!!.start()
        vpnRunning = true
        sendUpdate("start")
        // The first tick comes one second after "start" is broadcast.
        handler.postDelayed(countdown, 1000)
        // With START_NOT_STICKY a killed service is not restarted, so onStartCommand never gets
        // the null intent of a sticky restart.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        stopVpn()
        super.onDestroy()
    }

    private fun closeTunnel() {
        // The tick is removed first so it cannot fire while the tunnel is half closed.
        handler.removeCallbacks(countdown)
        // The bridge is stopped before its descriptor is closed.
        tunnel?.stop()
        tun?.close()
        tun = null
    }

    private fun stopVpn() {
        // onDestroy runs after stopSelf as well, and this guard keeps "stop" from being broadcast
        // twice.
        if (!vpnRunning) return
        closeTunnel()
        vpnRunning = false
        sendUpdate("stop")
        stopSelf()
    }

    private fun sendUpdate(update: String) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(TAG).putExtra("update", update))
    }
}
