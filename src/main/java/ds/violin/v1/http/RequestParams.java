/*
 * Holds the inputs of an HTTP request: an optional cookie manager, header and query maps, a body,
 * the charset used to encode text and a fragment string. Headers, query params, charset and
 * fragment are fixed once built, while body and cookie manager can be replaced. QueryStringBuilder
 * reads the query map and charset from it.
 */
package ds.violin.v1.http;

import java.net.CookieManager;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

final public class RequestParams {
    private CookieManager cookieManager;
    private final Map<String, String> headers;
    private final Map<String, Object> queryParams;
    private Object body;
    private Charset charset;
    private String fragment;

    public RequestParams() {
        // Mask 63 sets all six default bits: no cookie manager, fresh empty header and query maps,
        // no body, UTF-8 and an empty fragment.
        this(null, null, null, null, null, null, 63, null);
    }

    public RequestParams(CookieManager cookieManager, Map<String, String> headers, Map<String, Object> getParams, Object body, Charset charset, String fragment) {
        // Headers, query map, charset and fragment must be non-null; cookie manager and body may
        // be null.
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(headers, "headers");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(getParams, "getParams");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(charset, "charset");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(fragment, "fragment");
        this.cookieManager = cookieManager;
        this.headers = headers;
        this.queryParams = getParams;
        this.body = body;
        this.charset = charset;
        this.fragment = fragment;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public RequestParams(CookieManager cookieManager, Map headers, Map getParams, Object body, Charset charset, String fragment, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : cookieManager,
                (mask & 2) != 0 ? new HashMap() : headers,
                (mask & 4) != 0 ? new HashMap() : getParams,
                (mask & 8) == 0 ? body : null,
                (mask & 16) != 0 ? kotlin.text.Charsets.UTF_8 : charset,
                (mask & 32) != 0 ? "" : fragment);
    }

    public final CookieManager getCookieManager() {
        return this.cookieManager;
    }

    public final Map<String, String> getHeaders() {
        return this.headers;
    }

    /**
     * Returns the stored map itself, so entries added through it change later query strings.
     */
    public final Map<String, Object> getQueryParams() {
        return this.queryParams;
    }

    public final Object getBody() {
        return this.body;
    }

    public final Charset getCharset() {
        return this.charset;
    }

    public final String getFragment() {
        return this.fragment;
    }

    public final void setBody(Object body) {
        this.body = body;
    }

    public final void setCookieManager(CookieManager cookieManager) {
        this.cookieManager = cookieManager;
    }
}
