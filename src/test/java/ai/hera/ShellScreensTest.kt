/*
 * Robolectric tests of the app's surrounding screens: the group gifting page, the web view, the
 * side navigation with logout, the drawer toggle, and how errors map to toasts. Each test runs
 * against freshly seeded server data, signed in as the default user. Most tests open an activity
 * directly with setup() rather than navigating to it.
 */
package ai.hera

import ai.hera.api.HeraApiService
import ai.hera.client.R
import ai.hera.facebook.FacebookSession
import ai.hera.personal.AccountActivity
import ai.hera.personal.MyAppointmentsActivity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShellScreensTest {
    @Before
    fun signIn() {
        // Runs before every test, so a logout or an unauthorized error in one test leaves the next
        // with a fresh session.
        HeraTestApi.signIn()
    }

    @Test
    fun groupGiftingOpensFromItsFeedRowWithItsLayout() {
        // The activity is built from the intent that tapping the feed row started, so the row's
        // extras reach it as they would in the app.
        val activity = Robolectric.buildActivity(GroupGiftingActivity::class.java, HeraTestApi.tapFeedRow("group-gifting")).setup().get()
        val label = (activity.findViewById(R.id.fragment_groupgifting) as ViewGroup).getChildAt(0) as TextView
        assertEquals(activity.getString(R.string.label_group_gifting), label.text.toString())
        assertTrue(label.isShown)
    }

    @Test
    fun webViewShowsTitleAndUrlFromTheIntent() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
                .putExtra("title", "Terms").putExtra("url", "http://127.0.0.1/terms")
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        assertEquals("Terms", activity.supportActionBar!!.title)
        assertEquals("http://127.0.0.1/terms", shadowOf(activity.findViewById(R.id.webview) as WebView).lastLoadedUrl)
    }

    @Test
    fun sideNavigationListsDestinationsShowsTheUserAndLogsOut() {
        val activity = Robolectric.buildActivity(MyAppointmentsActivity::class.java).setup().get()
        val header = activity.findViewById(R.id.tv_username) as TextView
        // The header name arrives from the server on another thread, so the test waits for it
        // rather than reading it at once.
        HeraTestApi.waitFor("header name") { header.text.toString() == "Kovács, Anna" }
        val rows = activity.findViewById(R.id.lv_navigation) as RecyclerView
        assertEquals(4, rows.adapter!!.itemCount)
        // There are four destinations, and only the row at index 2 is marked selected on this
        // screen.
        assertEquals(listOf(false, false, true, false), (0..3).map { rows.getChildAt(it).isSelected })

        rows.getChildAt(3).performClick()
        assertEquals(AccountActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // Counting before and after makes the check ignore logout hits already sent by earlier
        // tests.
        val logouts = TheApp.tracker.sentHits.count { it["&ea"] == "logout_success" }
        // Set first so the test can see that logout clears it.
        FacebookSession.loginRequested = true
        activity.findViewById(R.id.btn_logout)!!.performClick()
        assertFalse(FacebookSession.hasValidToken())
        assertFalse(FacebookSession.loginRequested)
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(logouts + 1, TheApp.tracker.sentHits.count { it["&ea"] == "logout_success" })
    }

    @Test
    fun drawerToggleNamesWhatItDoes() {
        val activity = Robolectric.buildActivity(MyAppointmentsActivity::class.java).setup().get()
        val toolbar = activity.window.decorView.findViewById<Toolbar>(R.id.action_bar)
        activity.drawerToggle.onDrawerOpened(activity.drawerLayout)
        assertEquals("Close navigation", toolbar.navigationContentDescription)
        activity.drawerToggle.onDrawerClosed(activity.drawerLayout)
        assertEquals("Open navigation", toolbar.navigationContentDescription)
    }

    @Test
    fun errorCodesGiveTheirMessages() {
        val context = RuntimeEnvironment.getApplication()
        // Resets the toast record, reports the error, and idles the main looper so a posted toast
        // appears. It returns the last toast's text, or null if none was shown.
        fun shown(e: Throwable): String? {
            ShadowToast.reset()
            ErrorHandler.showError(context, e, "test", Any())
            ShadowLooper.idleMainLooper()
            return ShadowToast.getTextOfLatestToast()
        }
        fun apiError(code: String) = HeraApiService.ApiException("""{"error":{"message":"m","type":"ApiError","code":"$code"}}""", 400)
        assertEquals("The interval not available", shown(apiError("NOT-AVAILABLE")))
        assertEquals("The interval has finished", shown(apiError("PAST_TIME")))
        // An unknown code, or a body that is not JSON, falls back to the generic message.
        assertEquals("Error", shown(apiError("NOT-FOUND")))
        assertEquals("Error", shown(Throwable("not json")))
        // An unauthorized error shows no toast and ends the session.
        assertNull(shown(HeraApiService.UnauthorizedException()))
        assertFalse(FacebookSession.hasValidToken())
    }
}
