/*
 * RequestBuilder calls loadCached before applyRequest, so cached state comes first.
 */
package ds.violin.v1.data.core

/**
 * Provides an object (data), loads its cached state and applies requests to it.
 */
interface Provider<T> {
    var data: T

    fun loadCached()

    fun applyRequest(request: Request<T>)
}
