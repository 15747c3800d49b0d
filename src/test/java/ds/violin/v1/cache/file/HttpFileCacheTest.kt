/*
 * Checks FileCache's per-key locking and its handling of a failed write with HalvesCache, whose
 * writes pause halfway on latches. It also checks that HttpFileCache keeps an entry that already
 * exists. Every test first marks Robolectric's external storage as mounted with free space, and
 * only then builds a cache.
 */
package ds.violin.v1.cache.file

import android.os.Environment
import ds.violin.v1.App
import ds.violin.v1.AppGlobals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@Config(application = App::class)
class HttpFileCacheTest {
    /** Writes a value in two halves, waiting between them until [resume] opens; "bad" fails after its first half. */
    private class HalvesCache : FileCache<String>(AppGlobals.App.context, "halves", 100000) {
        val halfWritten = CountDownLatch(1)
        val resume = CountDownLatch(1)
        /**
         * An empty file reads back as null.
         */
        override fun readValue(stream: FileInputStream): String? = stream.readBytes().toString(Charsets.UTF_8).ifEmpty { null }
        override fun writeValue(value: String, stream: FileOutputStream) {
            stream.write(value.take(1).toByteArray())
            // The value "bad" throws after one byte is written, so a partial file is left behind
            // the exception.
            if (value == "bad") throw IOException("disk full")
            halfWritten.countDown()
            // The wait lasts at most 5 seconds, so a test that never opens resume still ends.
            resume.await(5, TimeUnit.SECONDS)
            stream.write(value.drop(1).toByteArray())
        }
    }

    private fun mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Registers the storage directory with 100000 total, free and available blocks, so the
        // shadow StatFs reports space there.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000)
    }

    @Test
    fun getWaitsForAPutOfTheSameKey() {
        mountStorage()
        val slow = HalvesCache()
        val writer = thread { slow.put("pair", "ab") }
        slow.halfWritten.await(5, TimeUnit.SECONDS)
        var read: String? = null
        val reader = thread { read = slow.get("pair") }
        // The reader starts only once half of "ab" is on disk. join(300) gives it time to read
        // that half value if get did not wait for the put.
        reader.join(300)
        slow.resume.countDown()
        writer.join(); reader.join()

        // Getting "ab" rather than "a" shows that get blocked until the put of the same key
        // finished.
        assertEquals("ab", read)
    }

    @Test
    fun aFailedWriteLeavesNoPartialValue() {
        mountStorage()
        val cache = HalvesCache().apply { resume.countDown() }

        // The IOException thrown by writeValue comes out of put.
        assertThrows(IOException::class.java) { cache.put("failed", "bad") }
        // After the failed write, the same key still stores and reads back the full new value.
        assertTrue(cache.put("failed", "ok"))
        assertEquals("ok", cache.get("failed"))
    }

    @Test
    fun storesAndReadsBackWithoutOverwriting() {
        mountStorage()
        val cache = HttpFileCache()

        assertTrue(cache.put("page", "[1,2]"))
        assertEquals("[1,2]", cache.get("page"))
        assertTrue(cache.put("page", "[3]"))
        // A second put of an existing key returns true yet keeps the first value, as a fresh cache
        // instance reads back.
        assertEquals("[1,2]", HttpFileCache().get("page"))
        assertNull(cache.get("other"))
    }
}
