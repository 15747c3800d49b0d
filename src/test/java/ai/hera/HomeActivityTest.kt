/*
 * Starts HomeActivity with an appointment payload in its "transport-data" extra and checks two
 * results. First, the favourites list loads the seeded user's single item. Second, the intent Home
 * starts opens My Appointments with that appointment's row as openedRow.
 */
package ai.hera

import ai.hera.client.R
import ai.hera.personal.InterestedFragment
import ai.hera.personal.MyAppointmentsActivity
import ai.hera.personal.MyAppointmentsFragment
import android.content.Intent
import org.json.simple.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    @Test
    fun favouritesLoadAndAppointmentPayloadOpensMyAppointmentsAtIt() {
        // Sign-in resets the server, so the favourites are always the seeded ones.
        HeraTestApi.signIn()
        val payload = AppointmentData("""{"type":"setAppointment","appointmentId":"a1"}""", true)
        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent().putExtra("transport-data", payload)).setup().get()
        val favourites = home.fragmentManager.findFragmentById(R.id.fragment_interested) as InterestedFragment
        HeraTestApi.waitFor("favourites") { favourites.recyclerView.adapter != null }
        assertEquals(listOf("p1"), (0 until favourites.adapter!!.count()).map {
            ((favourites.adapter as InterestedFragment.InterestedAdapter).getItem(it) as JSONObject)["_id"] })

        // Robolectric records started intents instead of launching them, so the test builds the
        // next activity from the intent Home recorded.
        val appointments = Robolectric.buildActivity(MyAppointmentsActivity::class.java,
                shadowOf(home).nextStartedActivity).setup().get()
        val list = appointments.fragmentManager.findFragmentById(R.id.fragment_appointments) as MyAppointmentsFragment
        HeraTestApi.waitFor("appointment opened") { list.openedRow != null }
        assertEquals("a1", ((list.adapter as MyAppointmentsFragment.AppointmentsAdapter).getItem(list.openedRow!!) as JSONObject)["_id"])
    }
}
