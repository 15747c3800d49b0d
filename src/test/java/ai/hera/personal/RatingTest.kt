/*
 * Tests RatingActivity as opened from My appointments' rate buttons: showing the provider and
 * service, posting a star rating scaled by 20, thanking, keeping ratings per appointment in
 * preferences under "saved_ratings", and reopening read-only. rateIntents collects the intents
 * those buttons really start, so each RatingActivity gets the payload the appointments screen
 * builds.
 */
package ai.hera.personal

import ai.hera.HeraTestApi
import ai.hera.ShadowViewToast
import ai.hera.client.R
import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import ds.violin.v1.AppGlobals
import ds.violin.v1.util.PreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowViewToast::class])
class RatingTest {
    /** The rate buttons' intents of My appointments' rows: a2 (Zen Massage, past), a1 (Studio Lumen, next). */
    private fun rateIntents(): List<Intent> {
        val appointments = Robolectric.buildActivity(MyAppointmentsActivity::class.java).setup().get()
        val list = appointments.findViewById(R.id.lv_list) as RecyclerView
        HeraTestApi.waitFor("appointments") { list.childCount == 2 }
        // Intents are kept in row order, so index 0 is the past a2 and index 1 the next a1.
        return (0..1).map {
            list.getChildAt(it).findViewById<View>(R.id.btn_rate).performClick()
            shadowOf(appointments).nextStartedActivity
        }
    }

    private fun open(intent: Intent) = Robolectric.buildActivity(RatingActivity::class.java, intent).setup().get()
    private fun Activity.bar() = findViewById(R.id.rb_rate_provider) as RatingBar
    private fun Activity.submit() = shadowOf(this).optionsMenu.findItem(R.drawable.ic_action_done)

    /**
     * Reads the saved map of appointment id to rate, with an empty HashMap when nothing is stored.
     */
    @Suppress("UNCHECKED_CAST")
    private fun savedRatings() =
            PreferenceUtils.get(AppGlobals.App.getPreferences(), "saved_ratings", HashMap<String, Long>()) as Map<String, Long>

    private fun rate(intent: Intent, stars: Float) {
        val rating = open(intent)
        rating.bar().rating = stars
        shadowOf(rating).clickMenuItem(R.drawable.ic_action_done)
        // Finishing follows the server's answer, so this waits until the rating has been sent.
        HeraTestApi.waitFor("rating sent") { rating.isFinishing }
    }

    @Test
    fun threeStarsPostRate60ThankAndReopenReadOnly() {
        val server = HeraTestApi.signIn()
        val intent = rateIntents()[1]
        val rating = open(intent)
        assertEquals("Studio Lumen", (rating.findViewById(R.id.tv_provider) as TextView).text)
        assertEquals("Men's haircut", (rating.findViewById(R.id.tv_service) as TextView).text)
        assertTrue(rating.submit().isVisible)

        // Rates through a fresh activity: 3 stars times 20 gives 60.
        rate(intent, 3f)
        val body = server.lastRequest("setRating")!!["body"] as Map<*, *>
        // The body holds only the provider and the rate, with no appointment id.
        assertEquals(mapOf("serviceProviderId" to "p1", "rate" to 60L), body)
        assertEquals(rating.getString(R.string.thank_for_rating), ShadowToast.getTextOfLatestToast())
        assertEquals(60L, savedRatings()["a1"])

        val again = open(intent)
        // The reopened screen reads 60 from the saved map, 60 / 20 = 3 stars, and the bar is an
        // indicator only, with submit hidden.
        assertEquals(3f, again.bar().rating)
        assertTrue(again.bar().isIndicator)
        assertFalse(again.submit().isVisible)
    }

    @Test
    fun savedRatingsAreKeptPerAppointmentOnTheTwentyScale() {
        HeraTestApi.signIn()
        // Stores 90 for a2 before the appointments screen loads.
        PreferenceUtils.put(AppGlobals.App.getEditor(), "saved_ratings", hashMapOf("a2" to 90L)).apply()
        val (past, next) = rateIntents()
        // 90 / 20 shows 4 whole stars
        assertEquals(4f, open(past).bar().rating)
        assertFalse(open(past).submit().isVisible)
        // a1 has nothing saved, so its bar stays editable.
        assertFalse(open(next).bar().isIndicator)

        rate(next, 5f)
        // Rating a1 with 5 stars stores 100 next to a2's 90: entries are kept per appointment.
        assertEquals(mapOf("a2" to 90L, "a1" to 100L), savedRatings())
    }
}
