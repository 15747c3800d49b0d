/*
 * Runs requests built by a RequestBuilder against a local HttpServer and checks both what the
 * server received and what comes back. The handler records each request in received, sets a cookie
 * on /login, answers 500 on /fail, echoes the body inside a JSON object on /save and otherwise
 * returns listAnswer. Api adds a token to every query, then picks a request by name. execute()
 * without a callback returns a ResponseHolder directly. With a callback, the result is delivered
 * on the main looper, which the tests must idle by hand.
 */
package ds.violin.v1.http

import android.os.Environment
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import ds.violin.v1.App
import ds.violin.v1.AppGlobals
import ds.violin.v1.cache.file.HttpFileCache
import ds.violin.v1.data.core.Request
import ds.violin.v1.network.JobsController
import ds.violin.v1.network.RequestBuilder
import org.json.simple.JSONArray
import org.json.simple.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(application = App::class)
class TaskTest {
    /**
     * One request as the server saw it; cookie and contentType are null when that header was
     * absent.
     */
    private class Received(val method: String, val uri: String, val cookie: String?, val contentType: String?, val body: String)

    /**
     * The handler runs on the server's threads while the tests read from their own, so the list is
     * a concurrent one.
     */
    private val received = CopyOnWriteArrayList<Received>()
    private lateinit var server: HttpServer
    private lateinit var baseUrl: String
    /**
     * Body of every answer except /fail and /save; offlineGetGetsTheLatestAnswer changes it
     * between calls.
     */
    private var listAnswer = "[1,2]"

    /** The app's way to build requests: a RequestBuilder whose session adds a token to every query. */
    private inner class Api : RequestBuilder(baseUrl) {
        override fun buildRequest(requestName: String, data: Any?): Request<*>? {
            super.buildRequest(requestName, data)
            // The token lands after the request's own query parameters, as the expected URI shows.
            requestParams()!!.queryParams["token"] = "t1"
            // list is a JSON GET with a space in a query value; save posts data as the body with a
            // JSON content type; form posts a map with no response type, so its answer stays text;
            // any other name gives a bare GET.
            return when (requestName) {
                "list" -> Request("list", RequestParams(queryParams = linkedMapOf("q" to "a b", "n" to 5)), AppGlobals.GET, AppGlobals.JSON)
                "save" -> Request("save", RequestParams(headers = hashMapOf("content-type" to "application/json"), body = data), AppGlobals.POST, AppGlobals.JSON)
                "form" -> Request("form", RequestParams(body = linkedMapOf("a" to 1, "b" to "x y")), AppGlobals.POST, null)
                else -> Request(requestName, RequestParams(), AppGlobals.GET, null)
            }
        }
    }

    @Before
    fun startServer() {
        // Port 0 lets the system pick a free port on loopback, and a backlog of 0 takes the system
        // default.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val headers = exchange.requestHeaders
            received.add(Received(exchange.requestMethod, exchange.requestURI.toString(), headers.getFirst("Cookie"), headers.getFirst("Content-Type"), body))
            val path = exchange.requestURI.path
            // Only login sets the cookie; Path=/ makes it apply to every later path.
            if (path.endsWith("/login")) exchange.responseHeaders.add("Set-Cookie", "sid=abc; Path=/")
            val (code, text) = when {
                path.endsWith("/fail") -> 500 to "server broke"
                path.endsWith("/save") -> 200 to "{\"saved\":$body}"
                else -> 200 to listAnswer
            }
            val bytes = text.toByteArray()
            // The exact length is sent, so the client reads the body to its end.
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        // Built after start so the chosen port is known; every request path starts with /api/.
        baseUrl = "http://127.0.0.1:${server.address.port}/api/"
    }

    @After
    fun stopServer() = server.stop(0)

    @Test
    fun getSendsQueryParametersAndParsesJson() {
        val response = Api().request("list", null).execute()!!

        // The space is form-encoded as +, and every pair keeps a trailing &.
        assertEquals("/api/list?q=a+b&n=5&token=t1&", received.single().uri)
        assertEquals("GET", received.single().method)
        assertEquals(200, response.statusCode)
        // json-simple parses whole numbers as Long, hence 1L and 2L.
        assertEquals(JSONArray().apply { add(1L); add(2L) }, response.body)
    }

    @Test
    fun postWritesJsonBody() {
        val response = Api().request("save", JSONObject().apply { put("name", "Ann") }).execute()!!

        val request = received.single()
        assertEquals("POST", request.method)
        assertEquals("application/json", request.contentType)
        assertEquals("{\"name\":\"Ann\"}", request.body)
        // The server wraps the echoed body under saved, and the response is parsed back into
        // nested JSONObjects.
        assertEquals("Ann", ((response.body as JSONObject)["saved"] as JSONObject)["name"])
    }

    @Test
    fun postWritesMapBodyAsFormParameters() {
        val response = Api().request("form", null).execute()!!

        // A map body without a JSON content type is sent form-encoded, and with a null response
        // type the answer stays the raw string.
        assertEquals("a=1&b=x+y&", received.single().body)
        assertEquals("[1,2]", response.body)
    }

    @Test
    fun blankJsonAnswerParsesToNull() {
        // Blank or empty text parses to null instead of failing.
        assertNull(JsonResponseParser().parse(" ".byteInputStream(), Charsets.UTF_8))
        assertNull(JsonResponseParser().parseText(""))
    }

    @Test
    fun cookieIsCarriedToNextRequestOfSameKey() {
        Api().request("login", null).execute()
        Api().request("list", null).execute()

        assertNull(received[0].cookie)
        // Only the sid=abc pair is sent back; the Path attribute is dropped.
        assertEquals("sid=abc", received[1].cookie)
    }

    @Test
    fun offlineGetGetsTheLatestAnswer() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000)
        val cache = HttpFileCache()
        // Every call builds a fresh request tied to the same HttpFileCache.
        fun list() = Api().request("list", null).apply { setCache(cache) }.execute()!!.body
        list()
        listAnswer = "[3]"
        list()
        server.stop(0)
        // With the server stopped, the cached answer that comes back is the second one, [3], not
        // the first.
        assertEquals(JSONArray().apply { add(3L) }, list())
    }

    @Test
    fun errorStatusReachesCallbackAsErrorOnMainThread() {
        var result: Pair<ResponseHolder?, Throwable?>? = null
        var onMain = false
        Api().request("fail", null).execute { response, error ->
            onMain = Looper.myLooper() == Looper.getMainLooper()
            result = response to error
        }
        // Polls for up to 10 seconds, idling Robolectric's main looper each round so that a result
        // posted there can run.
        val deadline = System.currentTimeMillis() + 10000
        while (result == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }

        assertTrue(onMain)
        assertNull(result!!.first)
        assertTrue(result!!.second is IOException)
        // A 500 status arrives as a null response with an IOException whose message holds the
        // code.
        assertTrue(result!!.second!!.message!!.contains("500"))
    }

    @Test
    fun cancelledTaskDeliversNothing() {
        var called = false
        Api().request("list", null).execute { _, _ -> called = true }
        // The task is cancelled straight after it starts. The sleep and the idle give any late
        // delivery the chance to show up before the check.
        JobsController().cancelAll()
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(called)
    }
}
