/*
 * Decodes an image file in two passes over BitmapFactory: the bounds-only pass fills outWidth and
 * outHeight, which pick the sample size, and the second pass decodes with it; any exception gives
 * null.
 */
package ds.violin.v1.util.common

import android.graphics.Bitmap
import android.graphics.BitmapFactory

object BitmapUtil {
    /**
     * Decodes the file scaled down by a power of two while both sides stay at least the
     * requested size; null if it cannot be decoded.
     */
    fun decodeSampled(path: String, reqWidth: Int, reqHeight: Int): Bitmap? = try {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        var sampleSize = 1
        // e.g. 4000x3000 for 1000x700: 2 gives 2000x1500, 4 gives 1000x750, 8 would give 500x375,
        // so 4 is used.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2
        }
        options.inSampleSize = sampleSize
        options.inJustDecodeBounds = false
        BitmapFactory.decodeFile(path, options)
    } catch (e: Throwable) {
        null
    }
}
