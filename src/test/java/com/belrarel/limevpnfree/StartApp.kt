/*
 * start() builds a Host, finds the launcher activity through the package manager, and sets it up.
 * It then runs the looper until that activity asks for another one, and builds MainActivity from
 * that intent. After 7 s of looper time, show() draws the window's decor and every showing
 * dialog's decor onto one bitmap sized to the main window. It also collects the texts of visible
 * TextViews in view order.
 */
package com.belrarel.limevpnfree

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.belrarel.limevpnfree.screens.activities.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The README's start command: runs the app in Robolectric, its host, as Android would, from the
 * manifest's launcher activity, with the API stand-in running. Prints the main screen's visible
 * texts and writes target/screenshot.png. Not a test: `mvn test` does not pick it up.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    /**
     * before() blocks until the local API server answers, so the app's first request finds it
     * listening.
     */
    @get:Rule
    val server = ApiServer()

    @Test
    fun start() {
        val host = Host()
        val launch = host.app.packageManager.getLaunchIntentForPackage(host.app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val start = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<FragmentActivity>, launch).setup()
        // waitFor gives up after 200 rounds, about 10 s of looper time, and returns null.
        val next = host.waitFor { shadowOf(start.get()).nextStartedActivity }
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        host.run(7000)
        show(main)
    }

    private fun show(main: MainActivity) {
        val texts = ArrayList<String>()
        val decor = main.window.decorView
        // Dialog decors are drawn into this same bitmap, which has the main window's size, so a
        // larger dialog is clipped.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        (listOf(decor) + dialogs(main.supportFragmentManager)).forEach {
            it.draw(canvas)
            collect(it, texts)
        }
        texts.forEach { println(it) }
        File("target").mkdirs()
        FileOutputStream("target/screenshot.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screenshot.png")
    }

    /**
     * Recurses into child fragment managers, so dialogs shown by nested fragments are found too.
     */
    private fun dialogs(manager: FragmentManager): List<View> = manager.fragments.flatMap {
        (if (it is DialogFragment && it.dialog?.isShowing == true) listOf(it.dialog!!.window!!.decorView) else emptyList()) +
                dialogs(it.childFragmentManager)
    }

    private fun collect(view: View, texts: MutableList<String>) {
        // A hidden or gone view hides its whole subtree, so returning here skips all its children.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), texts)
    }
}
