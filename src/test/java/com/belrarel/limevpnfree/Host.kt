package com.belrarel.limevpnfree

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.belrarel.limevpnfree.service.SocksVpnService
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowVpnService
import org.robolectric.shadows.util.DataSource
import java.net.URL
import java.time.Duration

/**
 * The host's part of Android for the start and the tests, inside Robolectric: the logo's media
 * info, VPN consent given, animations on the looper's clock, the VPN service created with its
 * binder handed over on bind, and each recorded start of it delivered.
 */
class Host {
    val app = RuntimeEnvironment.getApplication()
    val service: SocksVpnService = Robolectric.buildService(SocksVpnService::class.java).create().get()

    init {
        // A fresh process each time: no receiver of an earlier test's screens stays registered, and
        // no earlier test's trip to the background is pending.
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        App.IS_NEED_SHOW_INTERSTITIAL = false
        ShadowMediaPlayer.addMediaInfo(
            DataSource.toDataSource(app, Uri.parse("android.resource://${app.packageName}/raw/logo")),
            ShadowMediaPlayer.MediaInfo(1000, 0)
        )
        // With a null result, VpnService.prepare reports that consent has already been given.
        ShadowVpnService.setPrepareResult(null)
        // Animation frames then move with the looper's clock instead of real time.
        ShadowChoreographer.setPaused(true)
        // A bind intent with no action gets the service's IVpnService binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, SocksVpnService::class.java), service.onBind(Intent())
        )
    }

    /** Runs the main looper for about [millis] of its clock; binds are recorded as starts too. */
    fun run(millis: Long) {
        // For example, 7000 ms makes 140 steps of 50 ms; anything under 50 ms makes no step.
        repeat((millis / 50).toInt()) {
            // Intents without extras are not delivered, since the service needs the profile name
            // extra.
            shadowOf(app).nextStartedService?.takeIf { it.extras != null }?.let { service.onStartCommand(it, 0, 1) }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /** Runs the main looper until [get] gives a value, for 10 s of its clock at most. */
    fun <T> waitFor(get: () -> T?): T? {
        // 200 rounds of 50 ms make the 10 s limit.
        repeat(200) {
            get()?.let { return it }
            run(50)
        }
        return null
    }
}

/** The API stand-in on the port that the app's api_base_url names, for the tests of a class. */
class ApiServer : ExternalResource() {
    private lateinit var server: Process

    override fun before() {
        // The Java launcher runs the single source file directly; the path is relative to the
        // working directory.
        server = ProcessBuilder("java", "stubs/server/ProxyApiServer.java").inheritIO().start()
        // Polls until /countries answers and fails at once if the process has died.
        while (runCatching { URL("http://127.0.0.1:8085/countries").readText() }.isFailure) {
            check(server.isAlive) { "the API stand-in did not start" }
            Thread.sleep(200)
        }
    }

    override fun after() {
        server.destroy()
        // Waiting for the process to exit frees the port before the next test class starts.
        server.waitFor()
    }
}
