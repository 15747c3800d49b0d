package ds.violin.v1.http;

final public class QueryStringBuilder {
    public final String build(RequestParams params) throws Throwable {
        b.d.b.k.b(params, "params");
        String query = ParamsEncoder.encodeMap(params.getQueryParams(), params.getCharset(), false, 4, null);
        // An empty encoding gives an empty string, so a bare "?" is never appended.
        return query.length() > 0 ? "?" + query : "";
    }
}
