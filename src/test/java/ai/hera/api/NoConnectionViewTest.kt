/*
 * Drives the no-connection banner by broadcasting connectivity changes to live activities, then
 * reading the banner's visibility once the looper settles. The banner must show and hide again
 * after a pause and resume without a stop. It must also work on a second screen that is started
 * while the first one is stopped.
 */
package ai.hera.api

import ai.hera.HeraTestApi
import ai.hera.client.R
import ai.hera.facebook.FacebookLoginActivity
import ai.hera.personal.AccountActivity
import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NoConnectionViewTest {
    /**
     * Returns null when the activity has no view with the banner's id, so a missing banner fails
     * the equality check instead of throwing. One second of looper time lets posted work, such as
     * the slide, finish before visibility is read.
     */
    private fun connectivity(activity: Activity, lost: Boolean): Int? {
        activity.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, lost))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        return activity.findViewById<View>(R.id.no_connection_view)?.visibility
    }

    @Test
    fun losingConnectivitySlidesTheBannerInAndRegainingSlidesItOut() {
        HeraTestApi.signIn()
        val controller = Robolectric.buildActivity(AccountActivity::class.java).setup()
        val activity = controller.get()
        assertEquals(View.VISIBLE, connectivity(activity, true))
        assertEquals(View.GONE, connectivity(activity, false))
        // paused and resumed without a stop, as under a translucent screen or a system dialog
        controller.pause().resume()
        assertEquals(View.VISIBLE, connectivity(activity, true))
        assertEquals(View.GONE, connectivity(activity, false))

        val login = Robolectric.buildActivity(FacebookLoginActivity::class.java).setup().get()
        // Stopping the first activity leaves the login screen as the only started one, so its
        // banner has to react to the broadcasts on its own.
        controller.stop()
        assertEquals(View.VISIBLE, connectivity(login, true))
        assertEquals(View.GONE, connectivity(login, false))
    }
}
