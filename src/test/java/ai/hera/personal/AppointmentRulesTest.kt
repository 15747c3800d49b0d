/*
 * Checks how appointments are ordered and which one counts as next, using appointments timed
 * relative to now. Start times are written as UTC ISO strings with milliseconds, so each case
 * falls in the past or the future whenever the suite runs.
 */
package ai.hera.personal

import org.json.simple.JSONArray
import org.json.simple.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class AppointmentRulesTest {
    /**
     * Each id is "h" followed by its offset in hours, so "h-30" started thirty hours ago and "h48"
     * starts in two days.
     */
    private fun appointments(vararg hoursFromNow: Int) = JSONArray().apply {
        val iso = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT") }
        for (h in hoursFromNow) add(JSONObject(mapOf("_id" to "h$h", "fromTime" to iso.format(Date(System.currentTimeMillis() + h * 3600_000L)))))
    }

    private fun ids(a: JSONArray) = a.map { (it as JSONObject)["_id"] }

    @Test
    fun sortedByStartTimeIntoACopy() {
        val input = appointments(5, -30, 48, -2)
        // Sorting returns a new array in start order, while the input keeps its original order.
        assertEquals(listOf("h-30", "h-2", "h5", "h48"), ids(AppointmentsLoader().sortAppointments(input)))
        assertEquals(listOf("h5", "h-30", "h48", "h-2"), ids(input))
    }

    @Test
    fun equalOrUnreadableStartsCompareAlikeBothWays() {
        fun at(time: String) = JSONObject(mapOf("fromTime" to time))
        val comparator = TimeIntervalComparator()
        assertEquals(0, comparator.compare(at("2030-01-01T10:00:00.000Z"), at("2030-01-01T10:00:00.000Z")))
        val good = at("2030-01-01T10:00:00.000Z")
        // An unreadable start compared with a good one must give opposite signs in each direction,
        // which keeps the comparator consistent for sorting.
        assertEquals(-comparator.compare(at("soon"), good), comparator.compare(good, at("soon")))
    }

    @Test
    fun nextAppointmentIsTheEarliestStillAheadElseTheFirst() {
        val fragment = MyAppointmentsFragment()
        // Offsets -1, 48, 2 and 24: the soonest one still ahead is +2, at index 2. With none
        // ahead, or an empty list, index 0 is expected.
        assertEquals(2, fragment.findNextAppointmentIndex(appointments(-1, 48, 2, 24)))
        assertEquals(0, fragment.findNextAppointmentIndex(appointments(-5, -1)))
        assertEquals(0, fragment.findNextAppointmentIndex(JSONArray()))
    }
}
