/*
 * Checks how ParamsEncoder and the classes that use it flatten parameters into form-encoded text.
 * Nested maps become bracketed keys, lists become repeated key[] pairs, every pair ends with an
 * ampersand, and both keys and values are URL-encoded. linkedMapOf keeps insertion order, so the
 * expected strings are fixed.
 */
package ds.violin.v1.http

import org.json.simple.JSONArray
import org.json.simple.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import java.security.InvalidParameterException

class ParamsEncoderTest {
    @Test
    fun encodesNestedMapsAndArrays() {
        val params = linkedMapOf<String, Any>(
                "user" to linkedMapOf("name" to "A B", "tags" to listOf("x", "y")),
                "ids" to JSONArray().apply { add(1); add(2) })

        assertEquals("user[name]=A+B&user[tags][]=x&user[tags][]=y&ids[]=1&ids[]=2&",
                ParamsEncoder.createKeyValueAndArrayString(params, Charsets.UTF_8))
    }

    @Test
    fun encodesNestedJsonObjectsWithEncodedKeys() {
        val json = JSONObject().apply { put("a b", JSONObject().apply { put("c", "d/e") }) }

        // The space in the key becomes + and the slash in the value becomes %2F, while the
        // brackets stay literal.
        assertEquals("a+b[c]=d%2Fe&", ParamsEncoder.createKeyValueAndArrayString(json, Charsets.UTF_8))
    }

    @Test
    fun queryStringIsEmptyWithoutParameters() {
        // No query parameters give an empty string; with some, the text starts with ? and keeps
        // the trailing &.
        assertEquals("", QueryStringBuilder().build(RequestParams()))
        assertEquals("?q=1&", QueryStringBuilder().build(RequestParams(queryParams = hashMapOf("q" to 1))))
    }

    @Test
    fun urlEncodedBodyKeepsTheFormSeparators() {
        val out = java.io.StringWriter()
        UrlEncodedBody(RequestParams(body = linkedMapOf("a" to "1", "b" to "x&y"))).writeTo(out)

        // An & inside a value is encoded as %26, so it cannot split the pair.
        assertEquals("a=1&b=x%26y&", out.toString())
    }

    @Test(expected = InvalidParameterException::class)
    fun rejectsValuesThatAreNotMaps() {
        // Anything that is not a map is rejected.
        ParamsEncoder.createKeyValueAndArrayString(42, Charsets.UTF_8)
    }
}
