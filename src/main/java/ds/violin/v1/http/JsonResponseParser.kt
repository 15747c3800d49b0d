/*
 * Turns response text into a json-simple JSONObject or JSONArray, picking the type from the first
 * character, and serializes results back with toString.
 */
package ds.violin.v1.http

import org.json.simple.JSONArray
import org.json.simple.JSONObject
import org.json.simple.JSONValue
import java.io.InputStream
import java.nio.charset.Charset

open class JsonResponseParser: StreamResponseParser() {
    override fun parse(responseStream: InputStream, charset: Charset): Any? {
        // Reads the whole stream as text through the parent parser, then trims it so that leading
        // whitespace does not hide the opening bracket.
        val responseText = (super.parse(responseStream, charset) as String).trim()
        // An empty response gives null. Only '{' or '[' is parsed, so scalar JSON returns
        // null.
        return when(responseText.firstOrNull()){
            '{' -> JSONValue.parse(responseText) as JSONObject
            '[' -> JSONValue.parse(responseText) as JSONArray
            else -> null
        }
    }

    /**
     * Unlike parse, the input is not trimmed, so text starting with whitespace returns null.
     */
    override fun parseText(input: String): Any? {
        return when(input.firstOrNull()){
            '{' -> JSONValue.parse(input) as JSONObject
            '[' -> JSONValue.parse(input) as JSONArray
            else -> null
        }
    }

    override fun serialize(response: Any): String {
        return response.toString()
    }

}
