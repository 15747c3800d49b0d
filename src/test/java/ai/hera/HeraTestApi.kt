/*
 * Shared helpers for the app's Robolectric tests: a lazily started local server, a sign-in that
 * resets shared state, and steps that open Discover and tap its rows. waitFor ties these together
 * by pumping the main looper while the app's background threads get their answers. Each helper
 * therefore returns only once the screen reflects the server.
 */
package ai.hera

import ai.hera.client.R
import ai.hera.discovery.DiscoveryActivity
import ai.hera.discovery.DiscoveryFragment
import ai.hera.facebook.FacebookSession
import ai.hera.stub.HeraApiServer
import com.facebook.AccessToken
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import ds.violin.v1.http.HttpRequest
import org.json.simple.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The API stand-in for the app's tests: one server per Robolectric sandbox, since HeraApiService reads
 * `hera.api.url` once when its class loads. [signIn] resets the server's data and signs a seed user in.
 */
object HeraTestApi {
    val server: HeraApiServer by lazy {
        // Port 0 takes any free port, and the URL property is set inside the lazy block, before
        // any caller receives the server.
        HeraApiServer.start(0).also { System.setProperty("hera.api.url", it.baseUrl()) }
    }

    fun signIn(token: String = "token-anna"): HeraApiServer {
        server.reset()
        // Clearing the request cache keeps responses built from earlier data out of this test.
        HttpRequest.cache.clear()
        FacebookSession.loginRequested = false
        // The token string is also passed as the user id; the nulls leave permissions and times
        // unset.
        AccessToken.setCurrentAccessToken(AccessToken(token, "app", token, null, null, null, null, null, null))
        return server
    }

    /** Runs the main looper until [condition] holds, while the app's tasks work on their threads. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            // Polls every 10 ms for up to five seconds of real time, then fails with a message
            // naming what was awaited.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
    }

    /** Opens Discover and waits for its feed. */
    fun openDiscover(): DiscoveryFragment {
        val activity = Robolectric.buildActivity(DiscoveryActivity::class.java).setup().get()
        val fragment = activity.fragmentManager.findFragmentById(R.id.fragment_discovery) as DiscoveryFragment
        waitFor("feed") { fragment.recyclerView.adapter != null }
        return fragment
    }

    /** The holder at [position] of [list], scrolled to and laid out on a 1080x1920 screen. */
    fun laidOut(list: RecyclerView, position: Int): RecyclerView.ViewHolder {
        list.scrollToPosition(position)
        // An explicit measure and layout after scrolling make the holder at position exist; if it
        // still does not, !! throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.itemAnimator?.endAnimations()
        return list.findViewHolderForAdapterPosition(position)!!
    }

    /** Opens Discover, taps the first feed row of [type] (or the view [inRow] picks in it) and returns the intent the app started. */
    fun tapFeedRow(type: String, inRow: (View) -> View = { it }): Intent {
        val fragment = openDiscover()
        val adapter = fragment.adapter as DiscoveryFragment.DiscoveryAdapter
        // first throws if the feed has no row of that type.
        val position = (0 until adapter.count()).first { (adapter.getItem(it) as JSONObject)["type"] == type }
        inRow(laidOut(fragment.recyclerView, position).itemView).performClick()
        return shadowOf(fragment.activity).nextStartedActivity
    }
}
