/*
 * Tests MyAppointmentsActivity against the signed-in server's two appointments: their order and
 * day colour, expanding a row, deleting it through the options menu and DeleteAppointmentsDialog,
 * and the map and rating buttons of the row that remains. The second test adds an appointment to
 * the server after the list has loaded and delivers a new intent naming it, then checks that the
 * fragment reloads and opens that row.
 */
package ai.hera.personal

import ai.hera.AppointmentData
import ai.hera.DisplayUtils
import ai.hera.HeraTestApi
import ai.hera.client.R
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import org.json.simple.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class MyAppointmentsTest {
    @Test
    fun listsExpandsDeletesAndOpensMapAndRating() {
        val server = HeraTestApi.signIn()
        val activity = Robolectric.buildActivity(MyAppointmentsActivity::class.java).setup().get()
        val list = activity.findViewById(R.id.lv_list) as RecyclerView
        // row indexes list children rather than adapter positions, so the checks depend on both
        // rows being laid out in order.
        HeraTestApi.waitFor("appointments") { list.childCount == 2 }
        fun row(i: Int, id: Int) = list.getChildAt(i).findViewById<View>(id)
        fun dayColor(i: Int) = (row(i, R.id.tv_day) as TextView).currentTextColor
        // a2 was two days ago, a1 is tomorrow: time order, the next one in the primary colour
        assertEquals("Zen Massage", (row(0, R.id.tv_provider) as TextView).text)
        // Past appointment in the subtext colour, the upcoming one in the primary colour.
        assertEquals(ContextCompat.getColor(activity, R.color.subtext), dayColor(0))
        assertEquals(ContextCompat.getColor(activity, R.color.primary), dayColor(1))

        // Tapping the container expands that row's details; the zero height of row 0 shows only
        // one is open.
        row(1, R.id.container_row).performClick()
        HeraTestApi.waitFor("row expands") { row(1, R.id.container_details).height > 0 }
        assertEquals(0, row(0, R.id.container_details).height)
        // The delete item shows while a row is open; menu items are looked up by drawable ids used
        // as item ids.
        assertTrue(shadowOf(activity).optionsMenu.findItem(R.drawable.ic_action_delete).isVisible)
        shadowOf(activity).clickMenuItem(R.drawable.ic_action_delete)
        val fm = activity.fragmentManager
        // Waiting for isResumed ensures the dialog's rootView exists before its button is clicked.
        HeraTestApi.waitFor("dialog") { fm.findFragmentByTag(MyAppointmentsFragment.DELETE_TAG)?.isResumed == true }
        val dialog = fm.findFragmentByTag(MyAppointmentsFragment.DELETE_TAG) as DeleteAppointmentsDialog
        dialog.rootView!!.findViewById<View>(R.id.btn_delete).performClick()
        HeraTestApi.waitFor("delete") { list.childCount == 1 }
        // The deleted appointment is a1, the expanded row 1; the body names it under
        // appointmentId.
        assertEquals("a1", server.lastRequest("deleteAppointment")!!["body"].let { (it as Map<*, *>)["appointmentId"] })

        // After the delete, child 0 is a2, whose map button starts an ACTION_VIEW intent with a
        // geo URI.
        row(0, R.id.btn_map).performClick()
        val map = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, map.action)
        assertEquals("geo", map.data!!.scheme)
        row(0, R.id.btn_rate).performClick()
        assertEquals(RatingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun anAppointmentNotYetListedOpensAfterTheReload() {
        val server = HeraTestApi.signIn()
        val controller = Robolectric.buildActivity(MyAppointmentsActivity::class.java).setup()
        val fragment = controller.get().fragmentManager.findFragmentById(R.id.fragment_appointments) as MyAppointmentsFragment
        HeraTestApi.waitFor("appointments") { fragment.recyclerView.adapter?.itemCount == 2 }
        // x9 is one day ahead (86400000 ms) for user u1 and exists only in server state, so the
        // loaded list still has two rows.
        @Suppress("UNCHECKED_CAST")
        (server.state()["appointments"] as MutableList<Any>).add(JSONObject(mapOf("_id" to "x9", "userId" to "u1", "serviceProviderId" to "p1",
                "serviceIds" to listOf("s2"), "fromTime" to DisplayUtils.formatIsoDate(Date(System.currentTimeMillis() + 86400000)), "discount" to 0L)))
        // The new intent carries a setAppointment message naming x9; the fragment has to reload to
        // find that appointment before it sets openedRow.
        controller.newIntent(Intent().putExtra("transport-data", AppointmentData("""{"type":"setAppointment","appointmentId":"x9"}""", true)))
        HeraTestApi.waitFor("opened") { fragment.openedRow != null }
        // openedRow is an adapter position, resolved through the adapter to check it points at x9.
        assertEquals("x9", ((fragment.adapter as MyAppointmentsFragment.AppointmentsAdapter).getItem(fragment.openedRow!!) as JSONObject)["_id"])
    }
}
