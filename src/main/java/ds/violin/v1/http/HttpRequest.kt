/*
 * Provides per-key default request params from a shared cache and merges them into outgoing
 * requests. loadCached points data at the cached RequestParams for key, creating one with its own
 * CookieManager on first use. applyRequest then calls prepare, makes sure data holds a cookie
 * manager, and copies that cookie manager plus any missing headers, query params and body entries
 * into the request's params. Because data is the cached object itself, changes made in prepare
 * carry over to later requests with the same key.
 */
package ds.violin.v1.http

import ds.violin.v1.base.Provider
import ds.violin.v1.base.Request
import java.net.CookieManager

interface HttpRequest: Provider<RequestParams> {

    /**
     * Requests with equal keys share one cached params object and its cookies.
     */
    val key:String

    /**
     * Runs first in applyRequest, before anything is merged from data.
     */
    fun prepare()


    private class MapMerger<K,V>(){

        // Only adds absent keys, so the request's own values win: {A:1} merged with {A:2, B:3}
        // gives {A:1, B:3}. Does nothing if either map is null.
        fun mergeMissing(params: MutableMap<K,V>?, addition: Map<K,V>?){
            if (params == null || addition == null) return
            for (key in addition.keys) {
                if (!params.containsKey(key)) {
                    params[key] = addition.getValue(key)
                }
            }
        }

    }


    companion object Helper {
        /**
         * Shared by every implementer of the interface and keyed by key.
         */
        val cache = HashMap<String, RequestParams>()
    }

    override fun loadCached() {
        if(!cache.containsKey(key)) {
            cache[key] = RequestParams(cookieManager = CookieManager())
        }

        // share the cached params of this key with the request
        data = cache[key]!!
    }

    override fun applyRequest(request: Request<RequestParams>) {
        prepare()

        if(data.cookieManager == null){
            data.cookieManager = CookieManager()
        }

        val params = request.params as RequestParams
        // get the page cookies
        val cookieManager = data.cookieManager
        // Overwrites any cookie manager the request had, so cookies persist across requests for
        // the key.
        params.cookieManager = cookieManager


        MapMerger<String, String>()
                .mergeMissing(params.headers, data.headers)

        MapMerger<String, Any?>()
                .mergeMissing(params.queryParams, data.queryParams)

        // A map body only gains missing entries from the cached body; a null body takes the cached
        // body as a whole; any other body is left as is.
        if(params.body is HashMap<*, *>){
            if(data.body != null) {
                @Suppress("UNCHECKED_CAST")
                val param = params.body as HashMap<String, Any>

                @Suppress("UNCHECKED_CAST")
                val addition = data.body as HashMap<String, Any>

                MapMerger<String, Any>()
                        .mergeMissing(param, addition)
            }
        }else if(params.body == null){
            // REPLACE
            params.body = data.body
        }

    }


}
