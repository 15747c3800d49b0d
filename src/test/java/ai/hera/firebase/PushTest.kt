/*
 * Drives the push services directly through onStartCommand, using the intents the messaging
 * library would deliver. A message must post exactly one notification. Its content intent starts a
 * click service, which opens home carrying the appointment id and type. Once the Facebook token is
 * cleared, a second message posts nothing. A refreshed token must be stored and registered with
 * the fake server, or kept pending while the server refuses it and sent again after a fresh
 * sign-in.
 */
package ai.hera.firebase

import ai.hera.AppointmentData
import ai.hera.HeraTestApi
import ai.hera.HomeActivity
import ai.hera.NotificationClickService
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.facebook.AccessToken
import ds.violin.v1.AppGlobals
import org.json.simple.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val prefs get() = AppGlobals.App.getPreferences()

    @Test
    fun messagePostsANotificationWhoseClickOpensHomeWithTheAppointment() {
        HeraTestApi.signIn()
        val service = Robolectric.buildService(HeraFirebaseMessagingService::class.java).create().get()
        // A local function, so the same message can be delivered twice: before and after sign-out.
        fun deliver() = service.onStartCommand(Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "Booked")
                .putExtra("message", "See you").putExtra("appointmentId", "a1").putExtra("type", "setAppointment"), 0, 1)
        deliver()
        val notifications = shadowOf(service.getSystemService(NotificationManager::class.java))
        val notification = notifications.allNotifications.single()
        assertEquals("See you", shadowOf(notification).contentText)

        // The pending intent's saved intent is what a tap would send, so building the click
        // service with it replays that tap.
        val click = shadowOf(notification.contentIntent).savedIntent
        val clicked = Robolectric.buildService(NotificationClickService::class.java, click).create().startCommand(0, 1).get()
        val home = shadowOf(clicked).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        val data = home.getSerializableExtra("transport-data") as AppointmentData
        assertEquals("a1" to "setAppointment", data.appointmentId to data.type)

        AccessToken.setCurrentAccessToken(null)
        deliver()
        // Still one notification, because the second message arrived with no Facebook token.
        assertEquals(1, notifications.allNotifications.size)
    }

    private fun refreshToken(token: String) {
        // commit writes synchronously, so the token is in the preferences before the service below
        // starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                .edit().putString("token", token).commit()
        Robolectric.buildService(HeraFirebaseInstanceIDService::class.java).create().get()
                .onStartCommand(Intent("com.google.firebase.INSTANCE_ID_EVENT"), 0, 1)
    }

    @Test
    fun refreshedTokenIsStoredAndRegistered() {
        val server = HeraTestApi.signIn()
        refreshToken("push-1")
        assertEquals("push-1", prefs.getString("firebase-token", null))
        HeraTestApi.waitFor("token saved") { prefs.getBoolean("firebase-token-saved", false) }
        assertEquals("push-1", (server.lastRequest("registerDevice")["body"] as JSONObject)["deviceToken"])
    }

    @Test
    fun tokenStaysPendingUntilTheServerTakesItAndIsThenResent() {
        // Signing in with an unknown token makes the fake server refuse the registration.
        val server = HeraTestApi.signIn("token-unknown")
        refreshToken("push-2")
        HeraTestApi.waitFor("refused") { server.requests("registerDevice").size == 1 }
        // The sleep and idle give the refused response time to be handled. Defaulting to true
        // means the check also fails if the flag was never written.
        Thread.sleep(200)
        ShadowLooper.idleMainLooper()
        assertFalse(prefs.getBoolean("firebase-token-saved", true))

        HeraTestApi.signIn()
        // After a fresh sign-in, the resend must send the same pending token again and mark it
        // saved.
        HeraFirebaseInstanceIDService.tokenManager.resendPendingToken()
        HeraTestApi.waitFor("token saved") { prefs.getBoolean("firebase-token-saved", false) }
        assertEquals("push-2", (server.lastRequest("registerDevice")["body"] as JSONObject)["deviceToken"])
    }
}
