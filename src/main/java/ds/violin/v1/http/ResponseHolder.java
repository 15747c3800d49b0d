/*
 * Collects the parts of an HTTP response as they become known: a body, a header map and a status
 * code, each nullable. Body and status code can be set after construction, while headers are fixed
 * by the constructor.
 */
package ds.violin.v1.http;

import java.util.Map;

final public class ResponseHolder {
    private Object body;
    private Map<String, String> headers;
    private Integer statusCode;

    public ResponseHolder() {
        // Mask 7 sets all three default bits, so every field starts as null.
        this(null, null, null, 7, null);
    }

    public ResponseHolder(Object body, Map<String, String> headers, Integer statusCode) {
        this.body = body;
        this.headers = headers;
        this.statusCode = statusCode;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public ResponseHolder(Object body, Map headers, Integer statusCode, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : body,
                (mask & 2) != 0 ? null : headers,
                (mask & 4) != 0 ? null : statusCode);
    }

    public final Object getBody() {
        return this.body;
    }

    public final Map<String, String> getHeaders() {
        return this.headers;
    }

    /**
     * Boxed, so a missing status stays null rather than 0.
     */
    public final Integer getStatusCode() {
        return this.statusCode;
    }

    public final void setBody(Object body) {
        this.body = body;
    }

    public final void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }
}
