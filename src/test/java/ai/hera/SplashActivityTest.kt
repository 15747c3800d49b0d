/*
 * Checks the launch screen once a signed-in session is set up. The splash image must show and
 * exactly one first-start hit must be sent. After the delay the home screen must start, and a
 * second launch must add no hit. A splash stopped before its delay must still open home when it
 * resumes.
 */
package ai.hera

import ai.hera.client.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @Before
    fun signIn() {
        HeraTestApi.signIn()
    }

    /**
     * Counts the tracker hits whose "&ea" field is the first-start action. Tests compare against a
     * count taken beforehand, so hits left by earlier tests don't affect the result.
     */
    private fun firstStarts() = TheApp.tracker.sentHits.count { it["&ea"] == "app_first_start" }

    @Test
    fun splashShowsSendsFirstStartOnceAndOpensHome() {
        val before = firstStarts()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(splash.findViewById(R.id.iv_image)!!.isShown)
        assertEquals(before + 1, firstStarts())

        // Advancing the main looper two seconds runs the navigation the splash posted with a
        // delay; before that, no activity has been started.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)

        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertEquals(before + 1, firstStarts())
    }

    @Test
    fun splashLeftBeforeItsDelayOpensHomeOnReturn() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        splash.pause().stop()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        splash.start().resume()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(HomeActivity::class.java.name, shadowOf(splash.get()).nextStartedActivity?.component?.className)
    }

    @Test
    fun firstLaunchHasNoSavedLocation() {
        val app: TheApp.Companion = TheApp.Companion
        TheApp.lastLocation = null
        assertNull(app.loadLastLocation())
    }
}
