/*
 * Tests the favourites list in InterestedActivity: unfavouriting a row removes it at once and
 * shows the empty view, the queued setFavourite toggle reaches the server and lasts across a
 * reopen, and tapping a row's comment icon hides that icon. open waits until the fragment is ready
 * and its adapter has loaded, so each test starts from the server's favourites.
 */
package ai.hera.personal

import ai.hera.HeraTestApi
import ai.hera.client.R
import android.view.View
import android.widget.TextView
import org.json.simple.JSONArray
import org.json.simple.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InterestedFragmentTest {
    private fun open(): InterestedFragment {
        val activity = Robolectric.buildActivity(InterestedActivity::class.java).setup().get()
        val fragment = activity.fragmentManager.findFragmentById(R.id.fragment_interested) as InterestedFragment
        // Both conditions are needed: row 0 may not exist until the violin is ready and the
        // adapter has its rows.
        HeraTestApi.waitFor("favourites") { fragment.isViolinReady() && (fragment.adapter as InterestedFragment.InterestedAdapter).isLoaded() }
        return fragment
    }

    @Test
    fun unfavouritingRemovesRowAndEmptyListShowsEmptyView() {
        val server = HeraTestApi.signIn()
        val fragment = open()
        val list = fragment.recyclerView
        // Measuring and laying out at 1080 by 1920 makes the list bind its rows, so view holder 0
        // exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_fav).performClick()
        // The row leaves the adapter before any request finishes; the toggle goes out later
        // through favoriteQueue.
        assertEquals(0, fragment.adapter!!.count())
        assertEquals(View.VISIBLE, fragment.findViewById(R.id.container_list_empty)!!.visibility)

        // An empty queue that is not loading is the point at which the toggle has been sent.
        HeraTestApi.waitFor("toggle sent") { fragment.favoriteQueue().isEmpty && !fragment.favoriteQueue().isLoading() }
        val sent = server.lastRequest("setFavourite")["body"] as JSONObject
        assertEquals(listOf("p1", false), listOf(sent["serviceProviderId"], sent["active"]))
        val anna = (server.state()["users"] as JSONArray)[0] as JSONObject
        // The first user's favourites on the server are now empty, which is why the reopened list
        // shows the empty message.
        assertEquals(JSONArray(), anna["favourites"])

        val reopened = open()
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.container_list_empty)!!.visibility)
        assertEquals("You have no favorites yet", (reopened.findViewById(R.id.list_empty) as TextView).text)
    }

    @Test
    fun commentTapGrowsTheSheetFromThatRowsIcon() {
        HeraTestApi.signIn("token-bence")
        val list = open().recyclerView
        // laidOut gives view holders 0 and 1, so both rows' comment icons exist.
        val icons = (0..1).map { HeraTestApi.laidOut(list, it).itemView.findViewById<View>(R.id.iv_comment) }
        icons[1].performClick()
        // Only the tapped row's icon turns INVISIBLE; the other row's stays VISIBLE.
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), icons.map { it.visibility })
    }
}
