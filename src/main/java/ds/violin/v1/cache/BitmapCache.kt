/*
 * Holds bitmaps in one in-memory LRU cache whose size is counted in kilobytes; with a large memory
 * class of 256 MB the limit is 256*1024/7 = 37449 KB.
 */
package ds.violin.v1.cache

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.util.LruCache
import ds.violin.v1.AppGlobals

// size in KB: a seventh of the large memory class
internal class BitmapCache private constructor() : LruCache<String, Bitmap>(
        (AppGlobals.App.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                .largeMemoryClass * 1024 / 7) {

    companion object {
        var instance: BitmapCache? = null

        /**
         * The constructor's init block assigns instance, so this call alone publishes the
         * singleton.
         */
        init { BitmapCache() }
    }

    protected fun sizeOfBitmap(key: String, bitmap: Bitmap): Int {
        return bitmap.byteCount / 1024
    }

    override fun sizeOf(key: String, value: Bitmap): Int {
        return sizeOfBitmap(key, value)
    }

    init { instance = this }
}
