package ds.violin.v1.http

import java.net.CookieManager
import java.nio.charset.Charset

/**
 * RequestParams with named and default arguments; the maps are kept, not copied.
 */
@Suppress("UNCHECKED_CAST")
fun RequestParams(cookieManager: CookieManager? = null, headers: MutableMap<String, *> = HashMap<String, String>(),
                  queryParams: MutableMap<String, *> = HashMap<String, Any?>(), body: Any? = null,
                  charset: Charset = Charsets.UTF_8, fragment: String = ""): RequestParams =
        RequestParams(cookieManager, headers as MutableMap<String, String>, queryParams as MutableMap<String, Any>, body, charset, fragment)
