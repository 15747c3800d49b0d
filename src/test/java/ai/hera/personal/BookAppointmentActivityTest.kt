/*
 * Drives BookAppointmentActivity end to end under Robolectric against the server returned by
 * HeraTestApi.signIn: opening it the way ServiceProviderActivity's FAB does, loading possible
 * intervals, spreading them over fourteen day pages and posting the picked slot. The helpers build
 * the intent with the chosen services as a JSON array under "key" in "transport-data" and wait
 * until day page 0 has a list. They then pick the first slot of the first non-empty day and press
 * the FAB. Tests change server.state() before or during a flow to cause errors, empty schedules,
 * taken or past slots, and read lastRequest to check what the activity sent.
 */
package ai.hera.personal

import ai.hera.HeraTestApi
import ai.hera.ShadowViewToast
import ai.hera.client.R
import ai.hera.service.ServiceProviderActivity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import ds.violin.v1.activity.api.ViolinActivity
import ds.violin.v1.model.modeling.JsonValueBinding
import org.json.simple.JSONArray
import org.json.simple.JSONObject
import org.json.simple.JSONValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date

/**
 * The 1000dp tall screen lets the RecyclerViews lay out their first rows, so view holders can be
 * found by adapter position; ShadowViewToast is installed for the toasts the assertions read.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp", shadows = [ShadowViewToast::class])
class BookAppointmentActivityTest {
    /**
     * Malformed text makes JSONValue.parse return null and a non-object literal has another type,
     * so either one fails the cast here.
     */
    private fun obj(json: String) = JSONValue.parse(json) as JSONObject

    // opened as ServiceProviderActivity.onFabAnimationEnd opens it: the details' selection under "key"
    private fun intent(vararg serviceIds: String): Intent {
        // Each service id becomes an {"_id": id} object, so intent("s1", "s3") carries
        // [{"_id":"s1"},{"_id":"s3"}]; no ids give an empty array.
        val keys = JSONArray().apply { serviceIds.forEach { add(obj("{\"_id\":\"$it\"}")) } }
        return Intent(RuntimeEnvironment.getApplication(), BookAppointmentActivity::class.java)
                .setAction(ViolinActivity.Actions.action).putExtra("transport-data", JsonValueBinding(JSONObject(mapOf("key" to keys))))
    }

    private fun open(vararg serviceIds: String) = open(intent(*serviceIds))

    private fun open(intent: Intent): BookAppointmentActivity {
        val book = Robolectric.buildActivity(BookAppointmentActivity::class.java, intent).setup().get()
        // Day page 0 having a list at all, even an empty one, is taken as the intervals having
        // arrived.
        HeraTestApi.waitFor("intervals") { book.getDayList(0) != null }
        return book
    }

    /**
     * Converts an interval's Date to a calendar day in the system zone, the same zone
     * LocalDate.now() uses in the page checks.
     */
    private fun day(d: Any?) = (d as Date).toInstant().atZone(ZoneId.systemDefault()).toLocalDate()

    // picks the first slot of the first day that has one, as a person would, and presses the FAB
    private fun pickAndSubmit(book: BookAppointmentActivity, change: (JSONObject) -> Unit = {}) {
        // first throws NoSuchElementException if all 14 days are empty, which fails the calling
        // test early.
        val page = (0 until 14).first { book.getDayList(it)!!.isNotEmpty() }
        book.viewPager.currentItem = page
        // Idling after the page change lets the pager create that day's fragment before
        // dayFragments[page] is read.
        ShadowLooper.idleMainLooper()
        val list = book.dayFragments[page]!!.recyclerView
        HeraTestApi.waitFor("slots") { list.childCount > 0 }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The hook runs after the slot is picked and before the FAB is pressed, so a test can
        // alter the selection or the server state between the two.
        change(book.itemHolder["selected_interval"] as JSONObject)
        assertTrue(book.findViewById(R.id.fab_done)!!.isEnabled)
        book.findViewById(R.id.fab_done)!!.performClick()
    }

    // the provider screen as a feed row opens it, a service ticked and the FAB pressed: the intent it starts
    private fun fromProviderFab(): Intent {
        val row = JsonValueBinding(obj("{\"_id\":\"p1\",\"data\":{\"name\":\"Studio Lumen\"}}"))
        // The payload is the feed row and false, the flag for not opening on the comments tab.
        val spa = Robolectric.buildActivity(ServiceProviderActivity::class.java, Intent(RuntimeEnvironment.getApplication(), ServiceProviderActivity::class.java)
                .setAction(ViolinActivity.Actions.action).putExtra("transport-data", arrayOf<Any?>(row, false))).setup().get()
        val services = spa.findViewById(R.id.lv_services) as RecyclerView
        HeraTestApi.waitFor("services") { services.childCount >= 4 }
        // Row 2 is the service with id s2, as the serviceIds asserted in the first test show.
        services.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        spa.findViewById(R.id.fab_done)!!.performClick()
        ShadowLooper.idleMainLooper()
        // The intent the FAB started is returned and the booking screen is built from it, so the
        // tests cover the real hand-off between the two screens.
        val intent = shadowOf(spa).nextStartedActivity
        assertEquals(BookAppointmentActivity::class.java.name, intent.component!!.className)
        return intent
    }

    @Test
    fun bookingFromTheProviderFabPostsThePickedSlot() {
        val server = HeraTestApi.signIn()
        val book = open(fromProviderFab())
        // getPossibleIntervals receives the ids as the string "[s2]", while the setAppointment
        // body below carries a list.
        assertEquals("[s2]", (server.lastRequest("getPossibleIntervals")!!["args"] as Map<*, *>)["serviceIds"])
        assertFalse(book.findViewById(R.id.fab_done)!!.isEnabled)
        assertNull(book.fragmentManager.findFragmentByTag("LOADING_DIALOG"))
        pickAndSubmit(book)
        // The booking counts as finished only when the request is recorded and a toast is shown.
        HeraTestApi.waitFor("booking") { server.lastRequest("setAppointment") != null && ShadowToast.getTextOfLatestToast() != null }
        val body = server.lastRequest("setAppointment")!!["body"] as JSONObject
        assertEquals(listOf("s2"), body["serviceIds"])
        // fromTime is sent as the picked interval's Date formatted by DisplayUtils.formatIsoDate.
        assertEquals(ai.hera.DisplayUtils.formatIsoDate((book.itemHolder["selected_interval"] as JSONObject)["fromTime"] as Date), body["fromTime"])
        assertEquals("Appointment booked", ShadowToast.getTextOfLatestToast())
        assertNull(book.fragmentManager.findFragmentByTag("LOADING_DIALOG"))
    }

    @Test
    fun intervalsAreSortedIntoFourteenDayPages() {
        HeraTestApi.signIn()
        val book = open("s1", "s3")
        val all = book.intervalsLoader.getResult()
        assertEquals(14, book.dateSelector.tabs.size)
        var count = 0
        for (page in 0 until 14) for (interval in book.getDayList(page)!!) {
            // Every interval on page n must fall on today plus n days, so page 3 holds only
            // intervals three days ahead.
            assertEquals(LocalDate.now().plusDays(page.toLong()), day((interval as JSONObject)["fromTime"]))
            count++
        }
        // Without this an empty result would pass the loop without checking anything.
        assertTrue(count > 0)
        // The page totals equal the loader's result, so no interval is dropped or shown twice.
        assertEquals(all.size, count)
    }

    @Test
    fun intervalsThatFailedOnceShowAfterTheReload() {
        val server = HeraTestApi.signIn()
        val intent = fromProviderFab()
        val provider = (server.state()["providers"] as List<*>)[0] as JSONObject
        // Without openingHours the interval request fails, which the activity reports with an
        // "Error" toast.
        val hours = provider.remove("openingHours")
        // Built without open, so the test waits for the error toast rather than for day lists.
        val book = Robolectric.buildActivity(BookAppointmentActivity::class.java, intent).setup().get()
        HeraTestApi.waitFor("error") { ShadowToast.getTextOfLatestToast() == "Error" }
        provider["openingHours"] = hours
        // onRefresh asks again after the hours are restored; the sum check shows the retried
        // result fills the pages.
        book.onRefresh()
        HeraTestApi.waitFor("intervals") { book.intervalsLoader.getResult().isNotEmpty() }
        assertEquals(book.intervalsLoader.getResult().size, (0 until 14).sumOf { book.getDayList(it)!!.size })
    }

    @Test
    fun aDayPageShowsLoadingUntilTheIntervalsCome() {
        val server = HeraTestApi.signIn()
        fun loading(book: BookAppointmentActivity) = book.dayFragments[0]!!.findViewById(R.id.loading)!!.visibility
        // the stand-in answers nothing while the test holds it
        val book = synchronized(server) {
            // The VISIBLE check runs inside the lock, before any answer can reach the screen.
            Robolectric.buildActivity(BookAppointmentActivity::class.java, intent("s2")).setup().get()
                    .also { assertEquals(View.VISIBLE, loading(it)) }
        }
        HeraTestApi.waitFor("intervals") { book.getDayList(0) != null }
        // The loading view is GONE once day page 0 has its list.
        assertEquals(View.GONE, loading(book))
    }

    @Test
    fun noIntervalsShowTheNoValidTimesDialog() {
        val server = HeraTestApi.signIn()
        ((server.state()["providers"] as List<*>)[0] as JSONObject)["openingHours"] = obj("{\"onEveryDay\":false,\"dailySchedules\":[]}")
        // With onEveryDay false and no daily schedules there are no intervals, so the activity
        // shows NoValidTimesDialog with the provider's name and the 14-day window in its text.
        val book = open(fromProviderFab())
        ShadowLooper.idleMainLooper()
        val dialog = book.fragmentManager.findFragmentByTag(BookAppointmentActivity.VALID_TIMES_DIALOG_TAG) as NoValidTimesDialog
        assertEquals("Studio Lumen has no free time in the next 14 days.", (dialog.findViewById(R.id.tv_info) as TextView).text.toString())
    }

    @Test
    fun takenAndPastSlotsGiveTheirToasts() {
        val server = HeraTestApi.signIn()
        val book = open("s2")
        pickAndSubmit(book) {
            // The hook adds an appointment by user u2 at the picked fromTime, so the submitted
            // slot is taken on the server and the activity toasts "The interval not available".
            @Suppress("UNCHECKED_CAST")
            (server.state()["appointments"] as MutableList<Any>).add(obj("{\"_id\":\"t\",\"userId\":\"u2\",\"serviceProviderId\":\"p1\",\"serviceIds\":[\"s2\"]," +
                    "\"fromTime\":\"${ai.hera.DisplayUtils.formatIsoDate(it["fromTime"] as Date)}\",\"discount\":0}"))
        }
        HeraTestApi.waitFor("not available") { ShadowToast.getTextOfLatestToast() == "The interval not available" }

        // The same activity books again with fromTime an hour (3600000 ms) in the past, which
        // gives "The interval has finished"; the first failure must leave the screen able to
        // submit.
        pickAndSubmit(book) { it["fromTime"] = Date(System.currentTimeMillis() - 3600000) }
        HeraTestApi.waitFor("past time") { ShadowToast.getTextOfLatestToast() == "The interval has finished" }
    }
}
