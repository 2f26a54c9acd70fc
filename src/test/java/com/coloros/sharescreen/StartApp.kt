/*
 * Resolves the launcher activity through the package manager and builds it with Robolectric up to
 * a visible window. Then it walks the visible view tree for non-blank texts and any preference
 * fragments for visible titles, printing both. Finally it draws the decor view into a bitmap saved
 * as a PNG. The qualifiers fix a 360x760 dp screen at xhdpi, which is 720x1520 px. Native graphics
 * mode makes the drawing produce real pixels.
 */
package com.coloros.sharescreen

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.assistance.AssistanceServer
import java.io.File

/**
 * The start command (README "Start"): the Application from the manifest, the assistance-server
 * stand-in, then the launcher activity; prints what the screen shows and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        AssistanceServer.start(app)
        // The !! fails the test at once if the manifest declares no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<FragmentActivity>
        val activity = Robolectric.buildActivity(type, launch).setup().visible().get()
        println("Screen: ${launch.component!!.className}")
        val root = activity.window.decorView
        texts(root).forEach { println("  text: $it") }
        activity.supportFragmentManager.fragments.filterIsInstance<PreferenceFragmentCompat>()
            .forEach { titles(it.preferenceScreen).forEach { t -> println("  preference: $t") } }
        // createBitmap throws on a zero width or height, so the decor view must already have been
        // laid out.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The relative path resolves against the working directory of the test run.
        val png = File("target/start-screen.png")
        // PNG is lossless, so the quality argument of 100 has no effect.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath} (${root.width}x${root.height})")
    }

    /**
     * A view that is not visible drops its whole subtree. A TextView, including its subclasses,
     * gives its text unless that text is blank. Other leaf views give nothing.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Invisible preferences are dropped along with their children. Each visible one adds its
     * title, if it has one, then, if it is a group, its children's titles depth first.
     */
    private fun titles(group: PreferenceGroup): List<String> = (0 until group.preferenceCount)
        .map { group.getPreference(it) }.filter { it.isVisible }
        .flatMap { listOfNotNull(it.title?.toString()) + if (it is PreferenceGroup) titles(it) else emptyList() }
}
