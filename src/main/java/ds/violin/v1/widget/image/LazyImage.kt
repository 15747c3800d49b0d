/*
 * Shared image loader for views. load records each view's placeholder and latest URL, and a worker
 * pool then fetches the bitmap from BitmapCache or over HTTP and posts the result to the main
 * thread. The URL map is checked again there, so only the newest request for a view is ever shown.
 * Views that also implement LazyImage get start, success or failure, and finish callbacks through
 * the listener lambda.
 */
package ds.violin.v1.widget.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import ds.violin.v1.cache.BitmapCache
import java.net.HttpURLConnection
import java.net.URL
import java.util.WeakHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * An image view showing the image at a URL. The drawable it had when first loaded is the
 * placeholder, shown while loading and when a load fails.
 */
interface LazyImage {

    fun setImageUrl(url: String?)

    fun setOnImageSetListener(listener: ImageSetListener?)

    companion object {
        private val main = Handler(Looper.getMainLooper())
        // Two daemon threads, so at most two downloads run at once and pending work never keeps
        // the process alive.
        private val workers: ExecutorService = Executors.newFixedThreadPool(2) { r ->
            Thread(r, "lazy-image").apply { isDaemon = true }
        }
        // Weak keys let entries disappear along with their views; urls holds the latest requested
        // URL per view.
        private val urls = WeakHashMap<ImageView, String?>()
        private val placeholders = WeakHashMap<ImageView, Drawable?>()

        /** Shows the image at [url] in [view]; null or blank shows the placeholder. */
        @JvmStatic
        fun load(view: ImageView, url: String?) {
            load(view, url) { null }
        }

        /**
         * Downloads (or takes from the bitmap cache) and decodes off the main thread; the bitmap
         * is set only if [url] is still the view's URL. Callbacks are posted, never synchronous.
         */
        @JvmStatic
        fun load(view: ImageView, url: String?, listener: () -> ImageSetListener?) {
            // This uses containsKey rather than a null check, because a view that started with no
            // drawable stores null and must keep that as its placeholder.
            if (!placeholders.containsKey(view)) placeholders[view] = view.drawable
            urls[view] = url
            view.setImageDrawable(placeholders[view])
            val lazy = view as? LazyImage
            if (url.isNullOrBlank()) {
                if (lazy != null) main.post { listener()?.onLoadFailed(lazy) }
                return
            }
            if (lazy != null) main.post { listener()?.onLoadStart(lazy) }
            workers.execute {
                val bitmap = cached(url) ?: download(url)
                main.post {
                    // If the view was given another URL in the meantime, for example A and then B,
                    // A's late bitmap and its callbacks are dropped.
                    if (urls[view] != url) return@post
                    if (bitmap != null) view.setImageBitmap(bitmap)
                    if (lazy != null) {
                        if (bitmap != null) listener()?.onLoadSuccess(lazy) else listener()?.onLoadFailed(lazy)
                        listener()?.onLoadFinished(lazy)
                    }
                }
            }
        }

        private fun cached(url: String): Bitmap? = try {
            BitmapCache.instance?.get(url)
        } catch (e: Throwable) {
            null
        }

        private fun keep(url: String, bitmap: Bitmap) {
            try {
                BitmapCache.instance?.put(url, bitmap)
            } catch (e: Throwable) {
            }
        }

        private fun download(url: String): Bitmap? = try {
            val connection = URL(url).openConnection() as HttpURLConnection
            // Connecting and reading each give up after 15 seconds, which ends in a null bitmap.
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            try {
                val bitmap: Bitmap? = connection.inputStream.use { BitmapFactory.decodeStream(it) }
                if (bitmap != null) keep(url, bitmap)
                bitmap
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            null
        }
    }
}
