package ds.violin.v1.cache

import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import ds.violin.v1.App
import ds.violin.v1.AppGlobals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = App::class)
class CacheAndConnectivityTest {
    @Test
    fun bitmapsAreWeighedInKilobytes() {
        val cache = BitmapCache.instance!!
        cache.evictAll() // the cache is one per sandbox: earlier screens' images may be in it
        cache.put("a", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888))
        cache.put("b", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888))
        assertEquals(16, cache.size())
    }

    @Test
    fun eachConnectivityChangeIsReportedOnce() {
        val context = AppGlobals.App.context
        val heard = mutableListOf<Boolean>()
        val receiver = ConnectivityReceiver.instance!!
        receiver.register(context, object : ConnectivityReceiver.ConnectivityListener {
            override fun onConnectivityChanged(connected: Boolean) { heard.add(connected) }
        })
        fun broadcast(lost: Boolean) = receiver.onReceive(context, Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, lost))

        broadcast(false)
        broadcast(true)
        broadcast(true)
        broadcast(false)
        assertEquals(listOf(false, true), heard)
        receiver.unregister(context)
    }
}
