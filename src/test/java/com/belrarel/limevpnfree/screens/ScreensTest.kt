/*
 * Robolectric checks of the app's screens: splash routing, list and settings navigation, the
 * loading dialog's stages, settings actions, the rate prompt and ReopenActivity. Each MainActivity
 * comes from start(), which records its controller so reset can destroy it. idle runs the main
 * looper's work due within a span, and click combines a tap, a 100 ms idle and reading the next
 * started intent. Stored values go through a KeyStorage on the same app, and MobileAds.failLoads
 * is set for one ReopenActivity case and cleared after every test.
 */
package com.belrarel.limevpnfree.screens

import android.app.Activity
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.TextView
import com.belrarel.limevpnfree.Host
import com.belrarel.limevpnfree.R
import com.belrarel.limevpnfree.data.KeyStorage
import com.belrarel.limevpnfree.model.Profile
import com.belrarel.limevpnfree.screens.activities.MainActivity
import com.belrarel.limevpnfree.screens.activities.PrivacyPolicyActivity
import com.belrarel.limevpnfree.screens.activities.ReopenActivity
import com.belrarel.limevpnfree.screens.dialogs.ConnectToVpnDialog
import com.belrarel.limevpnfree.screens.dialogs.EstimateDialog
import com.belrarel.limevpnfree.screens.fragments.ProxiesFragment
import com.belrarel.limevpnfree.screens.fragments.SettingsFragment
import com.belrarel.limevpnfree.utils.Utility
import com.google.android.gms.ads.MobileAds
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val host = Host()
    private val app = host.app
    private val storage = KeyStorage(app)
    /**
     * The store address that both the rate button and the rate dialog's OK must open.
     */
    private val store = "market://details?id=${app.packageName}"

    private val made = ArrayList<ActivityController<MainActivity>>()

    @After
    fun reset() {
        made.forEach { it.destroy() } // unregisters their static receivers
        // Cleared so the failing case of reopenFinishes does not leak into later tests.
        MobileAds.failLoads = false
    }

    /**
     * A plain intent, with no extras, unlike makeIntent in the other test classes.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().also { made += it }

    private fun main() = start().get()

    /**
     * Runs tasks due on the main looper within the given span, 100 ms by default.
     */
    private fun idle(ms: Long = 100) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun screen(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.flContainer)

    private fun MainActivity.tag(tag: String) = supportFragmentManager.findFragmentByTag(tag)

    /**
     * Returns null when nothing was started; root lets a dialog pass its own view, since dialogs
     * live in a separate window from decorView.
     */
    private fun click(main: Activity, id: Int, root: View = main.window.decorView): Intent? {
        root.findViewById<View>(id).performClick()
        idle()
        return shadowOf(main).nextStartedActivity
    }

    /** Guards the splash: it opens MainActivity with the VPN service's running state. */
    @Test
    fun splashOpensMainWithServiceState() {
        storage.countSeconds = 60 // the test's own setup: keeps the started VPN up
        // The launcher entry from the manifest, so the test follows whichever activity is the
        // splash.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        for (running in listOf(false, true)) {
            // The second pass starts the VPN first so the splash sees it running.
            if (running) Utility.startVpn(app, Profile(app.getSharedPreferences("profile", 0), "p"))
            @Suppress("UNCHECKED_CAST")
            val start = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
            val next = host.waitFor { shadowOf(start).nextStartedActivity }!!
            assertEquals(MainActivity::class.java.name, next.component!!.className)
            // The default !running makes a missing extra fail both passes.
            assertEquals(running, next.getBooleanExtra(MainActivity.KEY_IS_RUNNING, !running))
        }
    }

    /** Guards the list and settings: they open, back returns to the connect screen. */
    @Test
    fun listAndSettingsOpenAndReturn() {
        val main = main()
        // Each button must put the matching fragment in flContainer.
        for ((id, type) in listOf(R.id.llProxy to ProxiesFragment::class.java, R.id.tvSettings to SettingsFragment::class.java)) {
            click(main, id)
            assertTrue(type.isInstance(screen(main)))
            main.onBackPressed()
            idle()
            // assertSame checks that back returns the same connect fragment instance, not a new
            // one.
            assertSame(main.tag(MainActivity.TAG_PROXY), screen(main))
        }
    }

    /** Guards the loading dialog: its three texts by progress band (at 100 it ends). */
    @Test
    fun loadingDialogRunsStagesAndEnds() {
        val main = main()
        main.showLoading(true)
        val seen = sortedMapOf<Int, String>()
        // 800 steps of 5 ms watch the dialog for 4 s; for each percent shown the map keeps its
        // latest status text.
        repeat(800) {
            idle(5)
            (main.tag(ConnectToVpnDialog.TAG) as ConnectToVpnDialog?)?.view?.let {
                seen[it.findViewById<TextView>(R.id.tvPercent).text.toString().toInt()] = it.findViewById<TextView>(R.id.tvStatus).text.toString()
            }
        }
        // Percents 0 to 33 show start_signal, 34 to 67 start_settings and 68 to 99 start_servers;
        // an exact match also means 100 was never shown with the dialog up.
        val bands = (0..99).associateWith {
            main.getString(if (it < 34) R.string.start_signal else if (it < 68) R.string.start_settings else R.string.start_servers)
        }
        assertEquals(bands, seen)
        // The dialog is gone once the run ends.
        assertNull(main.tag(ConnectToVpnDialog.TAG))
    }

    /** Guards the settings actions: invite, rate, support (toast without a mail app) and privacy. */
    @Test
    fun settingsActions() {
        val main = main()
        click(main, R.id.tvSettings)
        val invite = click(main, R.id.clInvite)!!
        assertEquals(Intent.ACTION_SEND, invite.action)
        assertEquals(main.getString(R.string.settings_share_text, main.getString(R.string.app_name), app.packageName),
            invite.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(store, click(main, R.id.clRate)!!.dataString)
        val mail = click(main, R.id.clSupport)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        // With checkActivities on, Robolectric only starts intents some activity can handle; none
        // handles the mail intent, so support starts nothing and shows the toast.
        shadowOf(app).checkActivities(true)
        assertNull(click(main, R.id.clSupport))
        assertEquals(main.getString(R.string.settings_email_app_not_found), ShadowToast.getTextOfLatestToast())
        assertEquals(PrivacyPolicyActivity::class.java.name, click(main, R.id.clPrivacy)!!.component!!.className)
    }

    /** Guards the rate prompt: OK opens the store, either button ends it for good. */
    @Test
    fun ratePrompt() {
        // Each pass builds a new MainActivity and resets both values first.
        for (ok in listOf(true, false)) {
            storage.needShowRate = true // the test's own setup: a fresh install's value
            storage.amountLaunch = 2 // and the second launch
            val main = main()
            val dialog = main.tag(EstimateDialog.TAG) as EstimateDialog
            val next = click(main, if (ok) R.id.btnOk else R.id.tvSkip, dialog.requireView())
            assertEquals(if (ok) store else null, next?.dataString)
            assertNull(main.tag(EstimateDialog.TAG))
            // A further MainActivity shows no prompt after either button.
            assertNull(main().tag(EstimateDialog.TAG))
        }
    }

    /** Guards the return from the background: it opens ReopenActivity. */
    @Test
    fun returnFromBackgroundOpensReopen() {
        val c = start()
        // The first start opens nothing.
        assertNull(shadowOf(c.get()).nextStartedActivity)
        c.pause().stop().restart().resume()
        // Only the return through restart and resume opens ReopenActivity.
        assertEquals(ReopenActivity::class.java.name, shadowOf(c.get()).nextStartedActivity.component!!.className)
    }

    /** Rule: ReopenActivity ends at once with ads off, else when its ad closes or fails. */
    @Test
    fun reopenFinishes() {
        // Case 0 has ads off; case 1 loads an ad that shows and closes; case 2 has interStatus 1
        // but every load fails.
        for (case in 0..2) {
            storage.interStatus = minOf(case, 1)
            MobileAds.failLoads = case == 2
            val c = Robolectric.buildActivity(ReopenActivity::class.java).create()
            // Only with ads off does the activity finish during create.
            assertEquals(case == 0, c.get().isFinishing)
            c.start().resume()
            idle()
            // After resume and idle every case has finished.
            assertTrue(c.get().isFinishing)
        }
    }
}
