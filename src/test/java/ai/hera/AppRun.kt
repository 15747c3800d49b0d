/*
 * A Robolectric run that starts the app from its launch intent and follows each activity the
 * previous one started. Every screen is created, given time for background work, printed as a tree
 * of visible texts and, if asked, saved as a PNG. Screens are chained through the intents
 * Robolectric records, and the run stops after five screens or when nothing further was started.
 */
package ai.hera

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Starts the app the way its users do (README: `mvn -q test-compile exec:exec@run-app`): the launcher
 * activity with the API stand-in running, then every screen the app opens by itself, printing what each
 * shows. `-Dhera.run.token=token-anna` signs a seed user in; `-Dhera.run.screens=DIR` saves screenshots.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRun {
    @Test
    fun run() {
        println("API stand-in at ${HeraTestApi.server.baseUrl()}")
        // A blank or absent token property signs no one in.
        System.getProperty("hera.run.token").orEmpty().ifBlank { null }?.let { HeraTestApi.signIn(it) }
        val context = RuntimeEnvironment.getApplication()
        var intent: Intent? = context.packageManager.getLaunchIntentForPackage(context.packageName)
        var screens = 0
        // The post-increment lets five screens through and numbers the saved files from 1.
        while (intent?.component != null && screens++ < 5) {
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
                    .setup().get()
            // Advances the main looper three seconds, waits half a second of real time for worker
            // threads, then idles again to run what they posted.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
            Thread.sleep(500)
            ShadowLooper.idleMainLooper()
            println("== ${activity.javaClass.simpleName}: ${activity.title}")
            show(activity.window.decorView, "  ")
            System.getProperty("hera.run.screens")?.let { save(activity, File(it, "$screens-${activity.javaClass.simpleName}.png")) }
            intent = shadowOf(activity).nextStartedActivity
        }
    }

    private fun show(view: View, indent: String) {
        // Hidden views are skipped along with their whole subtree. Only views with a positive id
        // print one, by its resource entry name.
        if (!view.isShown) return
        val id = if (view.id > 0) "#" + view.resources.getResourceEntryName(view.id) else ""
        if (view is TextView && view.text.isNotEmpty()) println("$indent${view.javaClass.simpleName}$id \"${view.text}\"")
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i), "$indent  ")
    }

    private fun save(activity: Activity, file: File) {
        val root = activity.window.decorView
        // Uses the decor view's laid-out size; drawing real pixels relies on the native graphics
        // mode set on the class.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  saved $file")
    }
}
