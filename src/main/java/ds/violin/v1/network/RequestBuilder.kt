/*
 * Turns a request name into a Task: a subclass's buildRequest gives the Request, request applies
 * it to the session params, and a fresh Task from createTask receives baseUrl and that request.
 * key is the base URL.
 */
package ds.violin.v1.network

import ds.violin.v1.data.core.Request
import ds.violin.v1.http.HttpRequest
import ds.violin.v1.http.RequestParams
import ds.violin.v1.http.Task

/**
 * Builds Tasks for named requests. All requests of one base URL share a session: one
 * RequestParams (headers, query params, cookies) kept in HttpRequest.Helper.cache.
 */
abstract class RequestBuilder(val baseUrl: String) : HttpRequest {
    override val key: String
        get() = baseUrl

    override lateinit var data: RequestParams

    override fun prepare() {}

    fun requestParams(): RequestParams? = data

    /**
     * Subclasses call this first: it loads the session params. Returns the request for the name,
     * here none.
     */
    open fun buildRequest(requestName: String, data: Any?): Request<*>? {
        loadCached()
        return null
    }

    open fun createTask(): Task = Task()

    @Suppress("UNCHECKED_CAST")
    fun request(requestName: String, data: Any?): Task {
        // A null from buildRequest still yields a task, whose execute then throws for want of a
        // request.
        val request = buildRequest(requestName, data) as Request<RequestParams>?
        if (request != null) applyRequest(request)
        val task = createTask()
        task.baseUrl = baseUrl
        task.request = request
        return task
    }
}
