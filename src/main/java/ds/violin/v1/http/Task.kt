/*
 * Runs one HTTP request with HttpURLConnection and wraps the parsed body, first header values and
 * status code in a ResponseHolder. execute() blocks; execute(callback) runs it on a shared daemon
 * thread pool, keeps the task in JobsController meanwhile and posts the outcome to the main
 * thread. interrupt may be called from any thread: it raises the volatile cancel flag and
 * disconnects the connection held in a volatile field until execute finishes. The optional cache
 * is keyed by the SHA-1 hex of the complete GET URL, query string and fragment included.
 */
package ds.violin.v1.http

import android.os.Handler
import android.os.Looper
import ds.violin.v1.AppGlobals
import ds.violin.v1.cache.file.Cache
import ds.violin.v1.cache.file.FileCache
import ds.violin.v1.data.core.Cancellable
import ds.violin.v1.data.core.Request
import ds.violin.v1.network.JobsController
import org.json.simple.JSONObject
import java.io.IOException
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/**
 * One HTTP call: baseUrl + request.target + query string (+ #fragment). execute() returns any
 * status (subclasses check it); a successful GET's answer replaces the cached one and is served
 * from the cache when the network fails.
 */
open class Task : Cancellable, Callable<Any?> {
    var baseUrl: String? = null
    var request: Request<RequestParams>? = null

    private var cache: Cache<String, String>? = null
    @Volatile private var cancelled = false
    @Volatile private var connection: HttpURLConnection? = null

    fun setCache(cache: Cache<String, String>?) {
        this.cache = cache
    }

    override fun call(): Any? = execute()

    open fun execute(): ResponseHolder? {
        // request must be set first; a null baseUrl just leaves it out of the URL.
        val request = request ?: throw IllegalStateException("no request")
        val params = request.params ?: RequestParams()
        // Parts are joined with no separator added here, so a slash between baseUrl and target
        // must come from one of them.
        var url = (baseUrl ?: "") + request.target + QueryStringBuilder().build(params)
        if (params.fragment.isNotEmpty()) url += "#" + params.fragment
        val method = request.method ?: AppGlobals.GET
        // Only GETs get a key, so other methods neither store answers nor fall back to the cache.
        val cacheKey = if (method == AppGlobals.GET) sha1(url) else null

        val address = URL(url)
        val uri = URI(address.protocol, null, address.host, address.port, address.path, null, null)
        val conn = address.openConnection() as HttpURLConnection
        connection = conn
        try {
            // 15 s to connect and 30 s per read; a timeout is an IOException and takes the cache
            // path below.
            conn.connectTimeout = 15000
            conn.readTimeout = 30000
            conn.requestMethod = method
            for ((name, value) in params.headers) conn.setRequestProperty(name, value)
            params.cookieManager?.get(uri, emptyMap())?.forEach { (name, values) ->
                if (values.isNotEmpty()) conn.setRequestProperty(name, values.joinToString("; "))
            }

            val body = params.body
            if (method != AppGlobals.GET && body != null) {
                val json = params.headers["content-type"]?.contains("json") == true
                // e.g. a HashMap body without a JSON content type goes through ParamsBody, while a
                // JSONObject or a map sent as application/json goes through StringBody.
                val writer = if (body is Map<*, *> && body !is JSONObject && !json) ParamsBody(params) else StringBody(params)
                conn.doOutput = true
                conn.setFixedLengthStreamingMode(writer.length())
                OutputStreamWriter(conn.outputStream, params.charset).use { writer.writeTo(it) }
            }

            val code = conn.responseCode
            params.cookieManager?.put(uri, conn.headerFields)
            val headers = HashMap<String, String>()
            for ((name, values) in conn.headerFields) {
                if (name != null && values.isNotEmpty()) headers[name] = values[0]
            }
            // Statuses from 400 up read errorStream, which may be null; a missing stream yields
            // empty text.
            val stream = if (code < 400) conn.inputStream else conn.errorStream
            val text = stream?.use { StreamResponseParser().parse(it, params.charset) as String } ?: ""
            // Only 2xx GET answers are cached; e.g. a 304 or 404 leaves any older entry as it was.
            if (cacheKey != null && code in 200..299) {
                (cache as? FileCache<*>)?.fileFor(cacheKey)?.delete()
                cache?.put(cacheKey, text)
            }
            return ResponseHolder(parse(text, request.format), headers, code)
        } catch (e: IOException) {
            // On an I/O failure a cached GET answer is returned as status 200 with null headers;
            // without one the exception propagates.
            val cached = cacheKey?.let { cache?.get(it) } ?: throw e
            return ResponseHolder(parse(cached, request.format), null, 200)
        } finally {
            conn.disconnect()
            connection = null
        }
    }

    /**
     * Runs call() in the background and hands the result to callback on the main thread, unless
     * the task was interrupted meanwhile. A status of 300 or more is handed over as an error.
     */
    fun execute(callback: (ResponseHolder?, Throwable?) -> Unit) {
        cancelled = false
        JobsController.track(this)
        executor.execute {
            var result: ResponseHolder? = null
            var error: Throwable? = null
            try {
                result = call() as ResponseHolder?
                val code = result?.statusCode
                // e.g. a 404 becomes an IOException whose message carries the parsed body, and the
                // callback gets a null result.
                if (code != null && code >= 300) {
                    error = IOException("HTTP $code: ${result!!.body}")
                    result = null
                }
            } catch (e: Throwable) {
                error = e
            }
            // The callback runs on the main thread and is skipped if interrupt ran before this
            // post executes; untrack happens either way.
            mainHandler.post {
                JobsController.untrack(this)
                if (!cancelled) callback(result, error)
            }
        }
    }

    override fun isCancelled(): Boolean = cancelled

    override fun setCancelled(cancelled: Boolean) {
        this.cancelled = cancelled
    }

    override fun interrupt() {
        cancelled = true
        connection?.disconnect()
        JobsController.untrack(this)
    }

    private fun parse(text: String, format: String?): Any? = when {
        text.isBlank() -> null
        format == AppGlobals.JSON -> JsonResponseParser().parseText(text.trim())
        else -> text
    }

    /**
     * Hex of the SHA-1 of the UTF-8 bytes: 40 lowercase characters, two per byte.
     */
    private fun sha1(text: String): String =
            MessageDigest.getInstance("SHA-1").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    companion object {
        /**
         * Unbounded pool of daemon threads, reused when idle, so running tasks never keep the JVM
         * from exiting.
         */
        private val executor = Executors.newCachedThreadPool { runnable -> Thread(runnable, "violin-task").apply { isDaemon = true } }
        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    }
}
