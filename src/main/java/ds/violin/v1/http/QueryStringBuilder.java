/*
 * Turns a RequestParams' query map into a URL query string, encoded with the params' charset.
 */
package ds.violin.v1.http;

final public class QueryStringBuilder {
    public final String build(RequestParams params) throws Throwable {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(params, "params");
        String query = ParamsEncoder.INSTANCE.createKeyValueAndArrayString(params.getQueryParams(), params.getCharset(), true);
        // A "?" is prefixed only when the encoder produced at least one character.
        return query.length() > 0 ? "?" + query : "";
    }
}
