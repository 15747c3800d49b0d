package ai.hera

import ai.hera.facebook.FacebookSession
import ai.hera.stub.HeraApiServer
import com.facebook.AccessToken
import ds.violin.v1.http.HttpRequest
import org.robolectric.shadows.ShadowLooper

/**
 * The API stand-in for the app's tests: one server per Robolectric sandbox, since HeraApiService reads
 * `hera.api.url` once when its class loads. [signIn] resets the server's data and signs a seed user in.
 */
object HeraTestApi {
    val server: HeraApiServer by lazy {
        HeraApiServer.start(0).also { System.setProperty("hera.api.url", it.baseUrl()) }
    }

    fun signIn(token: String = "token-anna"): HeraApiServer {
        server.reset()
        HttpRequest.cache.clear()
        FacebookSession.loginRequested = false
        AccessToken.setCurrentAccessToken(AccessToken(token, "app", token, null, null, null, null, null, null))
        return server
    }

    /** Runs the main looper until [condition] holds, while the app's tasks work on their threads. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
    }
}
