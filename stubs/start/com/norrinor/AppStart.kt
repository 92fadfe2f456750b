// The app's start on this machine: the host's part, under Robolectric, against the league server replacement.
// Run by the README's start command, not by the test suite.
package com.norrinor

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(LeagueTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    /**
     * Launches the launcher activity (or, while there is none, the login deep link), then follows
     * each activity that gets started: prints the screen reached and saves a picture of it under
     * target/screens.
     */
    @Test
    fun start() {
        val app = app()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
                ?: Intent(Intent.ACTION_VIEW, Uri.parse(app.packageName + "://login"))
        var step = 0
        while (intent != null && step < 10) {
            val info = intent.resolveActivityInfo(app.packageManager, 0)
            if (info == null) {
                println("No screen for $intent")
                return
            }
            val activityClass = Class.forName(info.name).asSubclass(Activity::class.java)
            val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
            var next: Intent? = null
            val end = System.currentTimeMillis() + 8000
            while (next == null && System.currentTimeMillis() < end) {
                idle()
                next = shadowOf(app).nextStartedActivity ?: shadowOf(activity).nextStartedActivity
                Thread.sleep(50)
            }
            step++
            println("Screen $step: ${activityClass.simpleName}" + if (activity.isFinishing) " (finished)" else "")
            save(activity, "target/screens/$step-${activityClass.simpleName}.png")
            intent = next
        }
    }

    private fun save(activity: Activity, path: String) {
        val view = activity.window.decorView
        if (view.width == 0 || view.height == 0) return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(path).apply { parentFile.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  saved $path")
    }
}
