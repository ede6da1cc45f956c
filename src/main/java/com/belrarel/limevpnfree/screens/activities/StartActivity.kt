/*
 * Shows a splash screen that plays a bundled logo video, counts app launches, and after a
 * one-second delay fetches remote config before moving on to MainActivity. While the splash runs,
 * it binds to SocksVpnService without creating it, so the next screen can be told whether the VPN
 * is already running. launchActivity navigates only while the activity is resumed. Otherwise it
 * sets a flag that onResume checks, so a config result that arrives while the activity is in the
 * background is replayed when the user returns.
 */
package com.belrarel.limevpnfree.screens.activities

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.belrarel.limevpnfree.App
import com.belrarel.limevpnfree.IVpnService
import com.belrarel.limevpnfree.R
import com.belrarel.limevpnfree.data.KeyStorage
import com.belrarel.limevpnfree.service.SocksVpnService
import com.belrarel.limevpnfree.view.TextureVideoView
import javax.inject.Inject

class StartActivity : AppCompatActivity() {

    /**
     * Set when launchActivity runs while paused, and cleared by onResume before it retries
     * navigation once.
     */
    private var isNeedLaunchNext = false

    /**
     * True between onResume and onPause, and launchActivity reads it to decide whether to navigate
     * now or defer.
     */
    private var isResume = false

    /**
     * Non-null only while the service connection is live, and read by isRunning when building the
     * MainActivity intent.
     */
    private var binder: IVpnService? = null

    @Inject
    lateinit var keyStorage: KeyStorage

    val remoteConfig = Firebase.remoteConfig

    /**
     * Injection runs before super.onCreate, so keyStorage is set before the launch counter below
     * reads it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as App).component.inject(this)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)

        // Counts app starts, so a stored 3 becomes 4 on this launch.
        keyStorage.amountLaunch = keyStorage.amountLaunch + 1
        App.IS_NEED_SHOW_INTERSTITIAL = false

        findViewById<TextureVideoView>(R.id.tvv).setScaleType(TextureVideoView.ScaleType.DEFAULT)
        val uri = Uri.parse("android.resource://${packageName}/raw/logo")
        findViewById<TextureVideoView>(R.id.tvv).setDataSource(uri)

        // Whether the fetch succeeds or fails, launchActivity is still called, so a failure only
        // leaves the stored ad statuses unchanged.
        Handler(Looper.myLooper()!!).postDelayed({
            remoteConfig.fetchAndActivate()
                .addOnCompleteListener(this) { task ->
                    if (task.isSuccessful) {
                        // Remote values arrive as Long and are narrowed to Int for storage.
                        keyStorage.interStatus = remoteConfig.getLong("inter_status").toInt()
                        keyStorage.nativeStatus = remoteConfig.getLong("native_status").toInt()
                    }
                    launchActivity()
                }
        }, 1000)

        createBinder()
    }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            binder = IVpnService.Stub.asInterface(service)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            binder = null
        }
    }

    private fun createBinder() {
        if (binder == null) {
            // Flag 0 binds without creating the service. If SocksVpnService is not already
            // running, binder stays null and isRunning() reports false.
            bindService(
                Intent(
                    this,
                    SocksVpnService::class.java
                ), connection,  0
            )
        }
    }

    override fun onResume() {
        super.onResume()
        isResume = true
        if (isNeedLaunchNext) {
            isNeedLaunchNext = false
            launchActivity()
        }
        findViewById<TextureVideoView>(R.id.tvv).play()
    }

    /**
     * A null binder, meaning not bound or the service is not running, counts as not running.
     */
    private fun isRunning(): Boolean = binder?.isRunning ?: false

    override fun onPause() {
        super.onPause()
        isResume = false
        findViewById<TextureVideoView>(R.id.tvv).pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any exception from unbindService is ignored, so onDestroy always completes.
        try {
            unbindService(connection)
            binder = null
        } catch (e: Exception) {
        }
    }

    internal fun launchActivity() {
        if (isResume) {
            startActivity(MainActivity.makeIntent(this, isRunning()))
            // Finishing removes the splash from the back stack, so Back from MainActivity does not
            // return here.
            finish()
        } else {
            isNeedLaunchNext = true
        }
    }
}
