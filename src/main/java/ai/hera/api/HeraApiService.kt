/*
 * Turns named app requests into calls on the client API and runs them with a status check.
 * buildRequest maps each request name and its data to a Request that carries a call-style name,
 * GET or POST, and a JSON body where one is needed. It reads the Facebook access token and the
 * app's last known location along the way. createTask hands out a ResponseChecker backed by a
 * FileCache. The checker refuses to run without a valid token and turns every reply above 299 into
 * UnauthorizedException or ApiException.
 */
package ai.hera.api

import ai.hera.TheApp
import ai.hera.facebook.FacebookSession
import com.google.android.gms.analytics.HitBuilders
import ds.violin.v1.model.JSONEntity
import ds.violin.v1.AppGlobals
import ds.violin.v1.network.FileCache
import ds.violin.v1.network.RequestBuilder
import ds.violin.v1.http.RequestParams
import ds.violin.v1.http.ResponseHolder
import ds.violin.v1.http.Task
import ds.violin.v1.network.request.Request
import org.json.simple.JSONArray
import org.json.simple.JSONObject
import java.net.URLEncoder

class HeraApiService : RequestBuilder(baseUrl) {
    /**
     * Thrown before sending when the session has no valid token, and after sending when the server
     * answers 401.
     */
    class UnauthorizedException : Throwable()

    /**
     * Thrown for every other status above 299, with the response body's text as the message.
     */
    class ApiException(message: String, private val statusCode : Int) : Throwable(message)

    companion object {
        /**
         * When the hera.api.url system property is set, it replaces the default base URL handed to
         * RequestBuilder.
         */
        @JvmField
        val baseUrl: String = System.getProperty("hera.api.url") ?: "https://clientapi.backend.example/api/"
    }

    @Suppress("UNCHECKED_CAST")
    override fun buildRequest(requestName: String, data: Any?): Request<*>? {
        super.buildRequest(requestName, data)

        val sessionId = FacebookSession.accessTokenString

        val headers = HashMap<String, Any?>()
        val queryParams = HashMap<String, Any?>()

        // The token is written only when the request parameters hold no headers yet, so a second
        // pass over the same parameters does not write the content type and access_token again.
        if (sessionId !== null && requestParams()!!.headers.isEmpty()) {
            requestParams()!!.headers["content-type"] = "application/json"
            requestParams()!!.queryParams["access_token"] = sessionId
        }

        // Each matched name returns its own Request, and a name with no branch falls through to
        // null.
        when (requestName) {
            "get_appointments" -> {
                return Request("getAppointments()", RequestParams(queryParams = queryParams, headers = headers), AppGlobals.GET, AppGlobals.JSON)
            }

            "get_comments" -> {
                // get_comments needs a map whose offset and page_size are Int values, and a
                // page_size of 0 throws ArithmeticException at the division.
                data as HashMap<String, Any>

                val offset = data["offset"] as Int
                val pageSize = data["page_size"] as Int
                // Integer division turns an item offset into a page index: an offset of 40 with a
                // page_size of 20 gives page 2, and an offset of 30 gives page 1.
                val page = offset / pageSize

                return Request("getComments(serviceProviderId=${data["service_provider_id"]},page=${page})", RequestParams(queryParams = queryParams, headers = headers), AppGlobals.GET, AppGlobals.JSON)
            }

            "get_intervals" -> {
                val jsonArray = JSONArray()

                // data must be a JSONArray of JSONObjects, and only each object's _id is kept.
                for (entry in data as JSONArray) {
                    entry as JSONObject
                    jsonArray.add(entry["_id"]);
                }

                // With ids a and b the array prints as ["a","b"], becomes [a,b] once the quotes
                // are stripped, and is then URL-encoded to %5Ba%2Cb%5D.
                val serviceIds = URLEncoder.encode(jsonArray.toString().replace("\"", ""), Charsets.UTF_8.name())
                return Request("getPossibleIntervals(serviceIds=${serviceIds})", RequestParams(queryParams = queryParams, headers = headers), AppGlobals.GET, AppGlobals.JSON)
            }

            "provider_details" -> {
                // data is put into the name through its string form, without encoding.
                return Request("getServiceProviderDetails(serviceProviderId=${data})", RequestParams(queryParams = queryParams, headers = headers), AppGlobals.GET, AppGlobals.JSON)
            }

            "delete_appointment" -> {
                // The POST branches that take a JSONEntity send its JSON object as the body, and
                // any other type of data throws ClassCastException.
                return Request("deleteAppointment", RequestParams(queryParams = queryParams, headers = headers, body = (data as JSONEntity).toJsonObject()), AppGlobals.POST, AppGlobals.JSON)
            }

            "set_appointment" -> {
                return Request("setAppointment", RequestParams(queryParams = queryParams, headers = headers, body = (data as JSONEntity).toJsonObject()), AppGlobals.POST, AppGlobals.JSON)
            }

            "interested" -> {
                return Request("getFavourites()", RequestParams(queryParams = queryParams, headers = headers), AppGlobals.GET, AppGlobals.JSON)
            }

            "account" -> {
                return Request("getPersonalInfo()", RequestParams(queryParams = queryParams, headers = headers), AppGlobals.GET, AppGlobals.JSON)
            }

            "set_account" -> {
                return Request("setPersonalInfo", RequestParams(queryParams = queryParams, headers = headers, body = (data as JSONEntity).toJsonObject()), AppGlobals.POST, AppGlobals.JSON)
            }

            "send_comment" -> {
                return Request("addComment", RequestParams(queryParams = queryParams, headers = headers, body = (data as JSONEntity).toJsonObject()), AppGlobals.POST, AppGlobals.JSON)
            }

            "set_rating" -> {
                return Request("setRating", RequestParams(queryParams = queryParams, headers = headers, body = (data as JSONEntity).toJsonObject()), AppGlobals.POST, AppGlobals.JSON)
            }

            "discovery" -> {
                val location = TheApp.lastLocation
                // A missing location, or a longitude of exactly 0.0, falls back to the fixed
                // coordinates, and the closing parenthesis is appended in both cases.
                var name = if (location == null || location.longitude == 0.0) {
                    "discovery(longitude=19.040782,latitude=47.498417"
                } else {
                    "discovery(longitude=${location.longitude},latitude=${location.latitude}"
                }
                name += ")"

                return Request(name, RequestParams(queryParams = queryParams, headers = headers), AppGlobals.GET, AppGlobals.JSON)
            }

            "toggle_favorite" -> {
                // toggle_favorite, unlike the other POST branches, expects data to already be a
                // JSONObject.
                return Request("setFavourite", RequestParams(queryParams = queryParams, headers = headers, body = data as JSONObject), AppGlobals.POST, AppGlobals.JSON)
            }

            "service_providers" -> {
                val body = JSONObject()
                body.put("text", data)
                val location = TheApp.lastLocation
                // Without a usable location the search body carries only the text, under the same
                // null-or-zero-longitude rule that discovery uses.
                if (location != null && location.longitude != 0.0) {
                    body.put("longitude", location.longitude)
                    body.put("latitude", location.latitude)
                }
                return Request("searchServiceProviders", RequestParams(queryParams = queryParams, headers = headers, body = body), AppGlobals.POST, AppGlobals.JSON)
            }

            "register_device" -> {
                // The device token from data is registered for Android with notifications turned
                // on.
                val jsonObject = JSONObject()
                jsonObject.put("os", "android")
                jsonObject.put("deviceToken", data)
                jsonObject.put("enabled", true)

                return Request("registerDevice", RequestParams(queryParams = queryParams, headers = headers, body = jsonObject), AppGlobals.POST, AppGlobals.JSON)
            }
        }

        return null
    }

    override fun createTask(): Task {
        // Each call builds a new checker, each with its own FileCache.
        val task = ResponseChecker()
        task.setCache(FileCache())
        return task
    }

    class ResponseChecker : Task() {
        /**
         * call goes through execute, so a task run through call gets the same token and status
         * checks.
         */
        override fun call(): Any? {
            return this.execute()
        }

        override fun execute() : ResponseHolder {
            // This check runs before any network work, so an expired session throws without a
            // request being sent.
            if (!FacebookSession.hasValidToken()) {
                throw UnauthorizedException()
            }

            val result = super.execute()!!
            // Only 200 to 299 pass, so 3xx replies are errors here too, and a null status code
            // throws NullPointerException.
            if (result.statusCode!! > 299) {
                if (result.statusCode == 401) {
                    throw UnauthorizedException()
                }

                // Every non-401 failure sends one general_network_error analytics event before the
                // exception is thrown.
                TheApp.tracker.send(HitBuilders.EventBuilder().setCategory("android")
                    .setAction("general_network_error").build())

                throw ApiException(result.body.toString(), result.statusCode!!)
            }
            return result
        }
    }
}
