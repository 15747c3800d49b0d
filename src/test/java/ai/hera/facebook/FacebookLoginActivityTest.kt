/*
 * Covers the login screen by handing its sign-in request a made-up activity result, as the login
 * app would return one. The first test lets a screen that needs login open the login screen, then
 * signs in. It checks the stored profile, the success hit, an empty HTTP cache, the cleared
 * login-request flag, and that the screen finishes. The second test feeds a cancel and an error,
 * each of which must be logged without finishing, and then opens the terms page.
 */
package ai.hera.facebook

import ai.hera.HeraTestApi
import ai.hera.TheApp
import ai.hera.WebViewActivity
import ai.hera.client.R
import ai.hera.personal.MyAppointmentsActivity
import android.app.Activity
import android.content.Intent
import com.facebook.AccessToken
import ds.violin.v1.AppGlobals
import ds.violin.v1.http.HttpRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class FacebookLoginActivityTest {
    @Before
    fun signOut() {
        HeraTestApi.signIn()
        // The fake server is prepared as usual, then the current Facebook token is cleared, so
        // each test starts without one.
        AccessToken.setCurrentAccessToken(null)
    }

    private fun hits(action: String) = TheApp.tracker.sentHits.count { it["&ea"] == action }

    /** Clicks the login button and hands the sign-in request its result, as the Facebook app would. */
    private fun signIn(login: FacebookLoginActivity, resultCode: Int, result: Intent) {
        // The click must start an activity for result. Its intent is handed back with the given
        // code and extras, then the looper runs the work the result callback posted.
        login.findViewById(R.id.login_button)!!.performClick()
        shadowOf(login).receiveResult(shadowOf(login).nextStartedActivityForResult.intent, resultCode, result)
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun requireLoginOpensLoginAndASignInStoresTheProfileAndGoesBack() {
        val host = Robolectric.buildActivity(MyAppointmentsActivity::class.java).setup().get()
        // The host may start several activities, so the sequence drains them until none is left.
        // single then demands exactly one login screen among them, failing on none or on several.
        val opened = generateSequence { shadowOf(host).nextStartedActivity }
                .single { it.component!!.className == FacebookLoginActivity::class.java.name }
        assertTrue(FacebookSession.loginRequested)

        val login = Robolectric.buildActivity(FacebookLoginActivity::class.java, opened).setup().get()
        val successes = hits("fb_login_success")
        signIn(login, Activity.RESULT_OK, Intent().putExtra("access_token", "token-bence")
                .putExtra("profile", """{"name":"Bence Nagy","picture":{"data":{"url":"http://127.0.0.1/b.png"}}}"""))

        val prefs = AppGlobals.App.getPreferences()
        assertEquals("Bence Nagy", prefs.getString("__FB_username", null))
        assertEquals("http://127.0.0.1/b.png", prefs.getString("__FB_image", null))
        assertEquals(successes + 1, hits("fb_login_success"))
        // A sign-in must leave the HTTP cache empty.
        assertTrue(HttpRequest.cache.isEmpty())
        assertFalse(FacebookSession.loginRequested)
        assertTrue(login.isFinishing)
    }

    @Test
    fun cancelAndErrorAreLoggedAndTermsOpenTheWebView() {
        val login = Robolectric.buildActivity(FacebookLoginActivity::class.java).setup().get()
        val cancels = hits("fb_login_cancel")
        val failures = hits("fb_login_failed")
        signIn(login, Activity.RESULT_CANCELED, Intent())
        signIn(login, Activity.RESULT_OK, Intent().putExtra("error", "denied"))
        assertEquals(cancels + 1, hits("fb_login_cancel"))
        assertEquals(failures + 1, hits("fb_login_failed"))
        // Neither the cancel nor the error may leave a valid token or close the screen.
        assertFalse(FacebookSession.hasValidToken() || login.isFinishing)

        login.findViewById(R.id.tv_privacy_policy)!!.performClick()
        val terms = shadowOf(login).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, terms.component!!.className)
        assertEquals(login.getString(R.string.terms_of_use_url), terms.getStringExtra("url"))
    }
}
