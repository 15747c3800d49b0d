/*
 * Checks the default bindValueTo and bindValue of Screens against real views of a Robolectric
 * TestHostActivity, one BindOptions mode at a time. The text, state, image, click and navigation
 * modes each set the view property they name. bindValue looks a view up by id under a parent and
 * returns the view it bound to. An anonymous object with no overrides is enough, since Screens
 * provides these methods itself.
 */
package ds.violin.v1.ui.binding

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import ds.violin.v1.App
import ds.violin.v1.activity.TestHostActivity
import ds.violin.v1.ui.binding.Screens.BindOptions
import ds.violin.v1.view.binding.Navigation
import ds.violin.v1.widget.LazyImageView
import ds.violin.v1.widget.image.ImageSetListener
import ds.violin.v1.widget.image.LazyImage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = App::class)
class ScreensTest {
    /**
     * Built and set up per test instance, so every test gets a freshly created and resumed
     * activity.
     */
    private val host = Robolectric.buildActivity(TestHostActivity::class.java).setup().get()
    private val screens = object : Screens {}

    @Test
    fun textModes() {
        val text = TextView(host)
        screens.bindValueTo("plain", text, BindOptions.TEXT, host)
        assertEquals("plain", text.text.toString())
        screens.bindValueTo(12, text, BindOptions.TEXT, host)
        // A non-string value is shown as its text form, and null clears the text.
        assertEquals("12", text.text.toString())
        screens.bindValueTo(null, text, BindOptions.TEXT, host)
        assertEquals("", text.text.toString())
        // TEXT_RESOURCE treats the value as a string resource id.
        screens.bindValueTo(android.R.string.ok, text, BindOptions.TEXT_RESOURCE, host)
        assertEquals(host.getString(android.R.string.ok), text.text.toString())
    }

    @Test
    fun stateModes() {
        val view = View(host)
        screens.bindValueTo(true, view, BindOptions.SELECTED, host)
        assertTrue(view.isSelected)
        screens.bindValueTo(false, view, BindOptions.ENABLED, host)
        assertFalse(view.isEnabled)
        // VISIBILITY with false hides the view as GONE, not INVISIBLE; GONE with true also hides
        // it.
        screens.bindValueTo(false, view, BindOptions.VISIBILITY, host)
        assertEquals(View.GONE, view.visibility)
        screens.bindValueTo(true, view, BindOptions.VISIBILITY, host)
        assertEquals(View.VISIBLE, view.visibility)
        screens.bindValueTo(true, view, BindOptions.GONE, host)
        assertEquals(View.GONE, view.visibility)
    }

    @Test
    fun imageModes() {
        val image = ImageView(host)
        screens.bindValueTo(android.R.drawable.ic_delete, image, BindOptions.IMAGE_RESOURCE, host)
        assertNotNull(image.drawable)

        val lazy = LazyImageView(host)
        // The resource set here is the drawable that the failed load is expected to leave in
        // place.
        lazy.setImageResource(android.R.drawable.ic_menu_camera)
        val placeholder = lazy.drawable
        val heard = ArrayList<String>()
        lazy.setOnImageSetListener(object : ImageSetListener {
            override fun onLoadStart(view: LazyImage) { heard.add("start") }
            override fun onLoadFailed(view: LazyImage) { heard.add("failed") }
            override fun onLoadSuccess(view: LazyImage) { heard.add("success") }
            override fun onLoadFinished(view: LazyImage) { heard.add("finished") }
        })
        // "." is expected to fail to load, and nothing is heard before the main looper runs.
        screens.bindValueTo(".", lazy, BindOptions.IMAGE, host)
        assertTrue(heard.isEmpty())
        // Idles the main looper up to 200 times, 10 ms apart, until the load reports finished.
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (heard.contains("finished")) break
            Thread.sleep(10)
        }
        // A failed load reports start, failed and finished, and never success.
        assertEquals(listOf("start", "failed", "finished"), heard)
        assertEquals(placeholder, lazy.drawable)
    }

    @Test
    fun clickModes() {
        val view = View(host)
        var clicks = 0
        screens.bindValueTo({ clicks++ }, view, BindOptions.ON_CLICK, host)
        view.performClick()
        // The new listener replaces the lambda. One click from the first plus ten from the second
        // gives 11, where both firing would give 12.
        screens.bindValueTo(View.OnClickListener { clicks += 10 }, view, BindOptions.ON_CLICK, host)
        view.performClick()
        assertEquals(11, clicks)

        // Clicking a NAVIGATE view starts the Navigation's activity with its payload under the
        // transport-data extra.
        screens.bindValueTo(Navigation(TestHostActivity::class.java, "payload"), view, BindOptions.NAVIGATE, host)
        view.performClick()
        val started = shadowOf(host).nextStartedActivity
        assertEquals(TestHostActivity::class.java.name, started.component!!.className)
        assertEquals("payload", started.getSerializableExtra("transport-data"))
    }

    @Test
    fun missingTargetsAndUnknownModes() {
        val parent = FrameLayout(host)
        // No view has that id under the parent, so nothing is bound and null comes back.
        assertNull(screens.bindValue("x", 12345, BindOptions.TEXT, host, parent))
        // Id 0 binds to the parent itself and returns it.
        assertEquals(parent, screens.bindValue(true, 0, BindOptions.SELECTED, host, parent))
        try {
            // An unknown mode throws IllegalArgumentException.
            screens.bindValueTo("x", parent, 99, host)
            throw AssertionError("mode 99 was accepted")
        } catch (e: IllegalArgumentException) {
        }
    }
}
