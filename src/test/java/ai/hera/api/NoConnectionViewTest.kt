package ai.hera.api

import ai.hera.HeraTestApi
import ai.hera.client.R
import ai.hera.personal.AccountActivity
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
    @Test
    fun losingConnectivitySlidesTheBannerInAndRegainingSlidesItOut() {
        HeraTestApi.signIn()
        val activity = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        fun connectivity(lost: Boolean): View? {
            activity.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, lost))
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            return activity.findViewById(R.id.no_connection_view)
        }
        assertEquals(View.VISIBLE, connectivity(true)!!.visibility)
        assertEquals(View.GONE, connectivity(false)!!.visibility)
    }
}
