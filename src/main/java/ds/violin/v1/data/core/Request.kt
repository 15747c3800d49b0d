package ds.violin.v1.data.core

/**
 * What to ask and where: target is the URL path after the base URL (HTTP) or the table name
 * (SQLite); params are RequestParams or SQLiteQueryParams; method is AppGlobals.GET or POST;
 * format AppGlobals.JSON or null for plain text.
 */
open class Request<T>(val target: Any, val params: T?, val method: String? = null, val format: String? = null)
