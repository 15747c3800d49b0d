package ds.violin.v1.cache.file

import android.os.Environment
import ds.violin.v1.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs

@RunWith(RobolectricTestRunner::class)
@Config(application = App::class)
class HttpFileCacheTest {
    @Test
    fun storesAndReadsBackWithoutOverwriting() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000)
        val cache = HttpFileCache()

        assertTrue(cache.put("page", "[1,2]"))
        assertEquals("[1,2]", cache.get("page"))
        assertTrue(cache.put("page", "[3]"))
        assertEquals("[1,2]", HttpFileCache().get("page"))
        assertNull(cache.get("other"))
    }
}
