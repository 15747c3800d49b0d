/*
 * Exercises the discovery feed against the fake server that signing in returns. The tests cover
 * rows of every kind, scroll-depth tracking, opening a provider, search through the suggestions
 * dialog and the favourite heart. Each test opens the feed afresh and reads rows straight from the
 * adapter as JSON objects, laying out a holder whenever a view is needed. A heart click flips its
 * row at once. Toggles reach the server one at a time through the fragment's favourite queue,
 * which the tests inspect between clicks. A failed toggle restores the server's state and leaves
 * queued toggles waiting.
 */
package ai.hera.discovery

import ai.hera.HeraTestApi
import ai.hera.TheApp
import ai.hera.client.R
import ai.hera.service.ServiceProviderActivity
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.RatingBar
import android.widget.TextView
import ds.violin.v1.model.modeling.JsonValueBinding
import org.json.simple.JSONArray
import org.json.simple.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DiscoveryFragmentTest {
    /**
     * JUnit builds a new instance for each test, so each test signs in exactly once, when open
     * first reads this, and then reuses that fake server.
     */
    private val server by lazy { HeraTestApi.signIn() }
    private lateinit var activity: DiscoveryActivity
    private lateinit var fragment: DiscoveryFragment

    @Before
    fun open() {
        // Reading the lazy value forces the sign-in before the feed is opened.
        server
        fragment = HeraTestApi.openDiscover()
        activity = fragment.activity as DiscoveryActivity
    }

    private val list get() = fragment.recyclerView
    private val adapter get() = fragment.adapter as DiscoveryFragment.DiscoveryAdapter
    /**
     * Rows are the adapter's own JSON objects, so a field changed here is what the adapter binds
     * and sends next.
     */
    private fun row(i: Int) = adapter.getItem(i) as JSONObject
    private fun types() = (0 until adapter.count()).map { row(it)["type"] }

    private fun holder(position: Int) = HeraTestApi.laidOut(list, position)

    /**
     * Adapter positions of the offer rows, recomputed on every read; offers[i] is the i-th offer,
     * not the i-th row.
     */
    private val offers get() = (0 until adapter.count()).filter { row(it)["type"] == "offer" }
    private fun heart(i: Int) = holder(offers[i]).itemView.findViewById<View>(R.id.iv_fav)

    /**
     * Opens the search dialog from the menu, types the text and fires the keyboard's search
     * action. The first executePendingTransactions makes the dialog fragment findable by its tag.
     * The second applies the fragment changes the search made before the test goes on.
     */
    private fun searchFor(text: String) {
        shadowOf(activity).clickMenuItem(R.drawable.ic_search)
        activity.fragmentManager.executePendingTransactions()
        val dialog = activity.fragmentManager.findFragmentByTag(DiscoveryFragment.SEARCH_DIALOG_TAG) as SuggestionsFragment
        dialog.searchField.setText(text)
        dialog.searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        activity.fragmentManager.executePendingTransactions()
    }

    @Test
    fun feedShowsEveryRowKindReportsScrollAndOpensProvider() {
        // The discovery request must send the longitude as exactly this string.
        assertEquals("19.040782", (server.lastRequest("discovery")["args"] as JSONObject)["longitude"])
        assertEquals(setOf("offer", "service-provider", "help-me-choose", "group-gifting", "category", "brand",
                "people-recommendation"), types().toSet())
        // Every row is laid out first; the scroll hit asserted below is expected once the list has
        // been walked to its end.
        val holders = (0 until adapter.count()).map { it to holder(it) }
        for ((i, h) in holders) if (row(i)["type"] == "brand")
            assertEquals((row(i)["data"] as JSONObject)["name"], (h.itemView.findViewById(R.id.tv_name) as TextView).text)
        assertTrue(TheApp.tracker.sentHits.any { it["&ea"] == "discovery_scroll_to_10_service" })

        holder(types().indexOf("offer")).itemView.performClick()
        // The provider screen is built from the intent the click started, so its title can only
        // come from that intent.
        val provider = Robolectric.buildActivity(ServiceProviderActivity::class.java,
                shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals((row(types().indexOf("offer"))["data"] as JSONObject)["name"], provider.supportActionBar!!.title)
    }

    @Test
    fun searchReplacesFeedWithResultsAndEmptyTextOrBackReturns() {
        val feed = adapter.count()
        searchFor("lumen")
        // Results arrive asynchronously, so the test polls until the row count differs from the
        // feed's.
        HeraTestApi.waitFor("results") { adapter.count() != feed }
        assertEquals("lumen", (server.lastRequest("searchServiceProviders")["body"] as JSONObject)["text"])
        assertEquals(setOf("Studio Lumen", "Lumen Barber"), (0 until adapter.count()).map { row(it)["name"] }.toSet())
        assertEquals("Results for “lumen”", activity.supportActionBar!!.subtitle)

        // Empty search text must bring the feed back and clear the results subtitle.
        searchFor("")
        HeraTestApi.waitFor("feed again") { adapter.count() == feed }
        assertEquals(null, activity.supportActionBar!!.subtitle)

        searchFor("zzz")
        // An empty result also waits for the fragment to be ready, so the empty text is not
        // checked before loading has finished.
        HeraTestApi.waitFor("no results") { adapter.count() == 0 && fragment.isViolinReady() }
        val empty = fragment.findViewById(R.id.list_empty) as TextView
        assertEquals("No results", empty.text)
        assertEquals(View.VISIBLE, empty.visibility)

        // Back from results must return to the feed rather than finish the activity.
        activity.onBackPressed()
        HeraTestApi.waitFor("feed after back") { adapter.count() == feed }
        assertFalse(activity.isFinishing)
    }

    @Test
    fun heartFlipsRowAtOnceAndTogglesReachServerOneAtATime() {
        val ids = offers.map { row(it)["_id"] }
        val before = offers.map { (row(it)["data"] as JSONObject)["interested"] as Boolean }

        // Clicks offers 0, 1, 2 and then 1 again. Offer 1's queued entry is updated, not
        // duplicated, so exactly three requests go out. Offers 0 and 2 are sent flipped, and offer
        // 1 ends up sent with its original value.
        for (i in listOf(0, 1, 2, 1)) heart(i).performClick()
        // the first toggle is in flight, the others wait; the twice-clicked provider is queued once
        assertEquals(setOf(ids[1], ids[2]), fragment.favoriteQueue().toJsonObject().keys)
        assertEquals(!before[0], heart(0).isSelected)

        // Waits for both the request count and an empty queue, since the last request can be
        // recorded before the queue has drained.
        HeraTestApi.waitFor("all toggles") { server.requests("setFavourite").size == 3 && fragment.favoriteQueue().isEmpty }
        val sent = server.requests("setFavourite").map { it["body"] as JSONObject }
        // The first click's toggle is sent first because it was already in flight before the
        // others were queued.
        assertEquals(ids[0], sent[0]["serviceProviderId"])
        assertEquals(mapOf(ids[0] to !before[0], ids[1] to before[1], ids[2] to !before[2]),
                sent.associate { it["serviceProviderId"] to it["active"] })
    }

    @Test
    fun failedToggleShowsErrorAndQueueWaitsForNextToggle() {
        // An id the server does not know makes the toggle fail, which drives the error path.
        row(offers[0])["_id"] = "gone"
        heart(0).performClick()
        heart(1).performClick()
        HeraTestApi.waitFor("error toast") { ShadowToast.getTextOfLatestToast() == "Error" }
        // Only the failing request went out, and offer 1 stays queued. Offer 2's click then gets
        // the queue moving again, after which three requests in total are expected.
        assertEquals(1, server.requests("setFavourite").size)
        assertEquals(setOf(row(offers[1])["_id"]), fragment.favoriteQueue().toJsonObject().keys)

        heart(2).performClick()
        HeraTestApi.waitFor("queue sent") { server.requests("setFavourite").size == 3 && fragment.favoriteQueue().isEmpty }
    }

    @Test
    fun failedToggleShowsTheServersStateAgain() {
        val before = heart(0).isSelected
        row(offers[0])["_id"] = "gone"
        heart(0).performClick()
        HeraTestApi.waitFor("error toast") { ShadowToast.getTextOfLatestToast() == "Error" }
        // After the failure the heart shows the state it had before the click.
        assertEquals(before, heart(0).isSelected)
    }

    @Test
    fun viewTypeAndSpanFollowRowKind() {
        val kinds = mapOf("offer" to DiscoveryFragment.VIEW_TYPE_OFFER, "brand" to DiscoveryFragment.VIEW_TYPE_BRAND,
                "people-recommendation" to DiscoveryFragment.VIEW_TYPE_PEOPLE_RECOMMENDATION, "new-kind" to DiscoveryFragment.VIEW_TYPE_DEFAULT)
        val spans = (list.layoutManager as GridLayoutManager).spanSizeLookup
        for ((kind, viewType) in kinds) {
            // Overwriting the first row's type checks how each kind maps to a view type and a
            // span. Unknown kinds fall back to the default type. Only people recommendations take
            // one span; every other kind takes two.
            row(0)["type"] = kind
            assertEquals(viewType, adapter.getItemViewType(0, -1))
            assertEquals(if (kind == "people-recommendation") 1 else 2, spans.getSpanSize(0))
        }
        // The default and the service-provider view types both get the same holder class.
        assertTrue(adapter.createItemViewHolder(list, DiscoveryFragment.VIEW_TYPE_DEFAULT) is DiscoveryFragment.ServiceProviderViewHolder)
        assertTrue(adapter.createItemViewHolder(list, DiscoveryFragment.VIEW_TYPE_SERVICE_PROVIDER) is DiscoveryFragment.ServiceProviderViewHolder)
    }

    @Test
    fun providerRowShowsItsCategoryAndRatingInStars() {
        val i = types().indexOf("service-provider")
        val data = row(i)["data"] as JSONObject
        val view = holder(i).itemView
        assertEquals(((data["categories"] as JSONArray)[0] as JSONObject)["name"], (view.findViewById(R.id.tv_category) as TextView?)?.text)
        // The server's rating is divided by 20 to give stars, within half a star; for example, 90
        // becomes 4.5.
        assertEquals((data["rating"] as Long) / 20f, (view.findViewById(R.id.ratingBar) as RatingBar).rating, 0.5f)
    }

    @Test
    fun offerRowShowsItsRatingInStarsAndNoneWithoutOne() {
        val data = row(offers[0])["data"] as JSONObject
        assertEquals((data["rating"] as Long) / 20f, (holder(offers[0]).itemView.findViewById(R.id.ratingBar) as RatingBar).rating, 0.5f)
        data.remove("rating")
        // A holder built and bound by hand sees the row after its rating was removed, and must
        // show zero stars.
        val unrated = fragment.OfferViewHolder(fragment, list)
        unrated.bind(JsonValueBinding(row(offers[0])), offers[0], -1)
        assertEquals(0f, (unrated.itemView.findViewById(R.id.ratingBar) as RatingBar).rating)
    }

    @Test
    fun providerRowStillOpensItsDetailsAfterItsCommentTap() {
        val holder = fragment.ProviderViewHolder(fragment, list)
        holder.bind(JsonValueBinding(row(offers[0])), offers[0], -1)
        // Tapping the comment icon and then the row must each start the provider screen; the row's
        // own click must keep working after the icon's.
        holder.itemView.findViewById<View>(R.id.iv_comment).performClick()
        assertEquals(ServiceProviderActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
        holder.itemView.performClick()
        assertEquals(ServiceProviderActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
    }
}
