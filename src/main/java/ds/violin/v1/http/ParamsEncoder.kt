package ds.violin.v1.http

import org.json.simple.JSONArray
import org.json.simple.JSONObject
import java.net.URLEncoder
import java.nio.charset.Charset
import java.security.InvalidParameterException

/**
 * Builds "key=value&" parameter strings from JSON objects, JSON arrays, maps and lists.
 * Nested keys are appended as "[key]", array and list items as "[]".
 */
object ParamsEncoder
{

	// Every item gets the same "[]" suffix, so positions are not kept; {"a":[1,2]} gives
	// "a[]=1&a[]=2&".
	private fun encodeArray(array: JSONArray, charset: Charset, urlEncode: Boolean, prefix: String): String
	{
		return (0 until array.size).fold("") { total, i ->
			total + encodeValue(array.get(i), charset, urlEncode, prefix, "[]")
		}
	}
	
	private fun createParamsFromJSONObject(json: JSONObject, charset: Charset, urlEncode: Boolean, prefix: String): String
	{
		var writer = ""
		for (obj in json.keys)
		{
			val value: Any? = json[obj]
			
			//Recursion
			writer += encodeValue(value, charset, urlEncode, prefix, formatKey(obj as String, charset, urlEncode, "" == prefix))
		}
		return writer
	}
	
	fun encode(obj: Any?, charset: Charset, urlEncode: Boolean): String
	{
		return createKeyValueAndArrayString(obj, charset, urlEncode)
	}
	
	// Each leaf writes "name=value&", so a non-empty result always ends with '&' and an empty
	// container gives "". A null leaf is written as the text "null".
	private fun encodeValue(value: Any?, charset: Charset, urlEncode: Boolean, prefix: String, suffix: String): String
	{
		return when
		{
			value is JSONObject ->
			{
				createParamsFromJSONObject(value, charset, urlEncode, prefix + suffix)
			}
			value is JSONArray ->
			{
				encodeArray(value, charset, urlEncode, prefix + suffix)
			}
			value is Map<*, *> ->
			{
				createParamsFromMap(value as Map<Any, Any>, charset, urlEncode, prefix + suffix)
			}
			value is List<*> ->
			{
				encodeList(value, charset, urlEncode, prefix + suffix)
			}
			else ->
			{
				if (urlEncode)
				{
					prefix + suffix + '=' + URLEncoder.encode(value.toString(), charset.name()) + '&'
				} else
				{
					prefix + suffix + '=' + value + '&'
				}
			}
		}
	}
	
	/**
	 * Keys at the top level are used as they are, nested keys are wrapped in brackets.
	 */
	private fun formatKey(key: Any, charset: Charset, urlEncode: Boolean, prefix: Boolean): String
	{
		val cast = key.toString()
		val encode = if (urlEncode) URLEncoder.encode(cast, charset.name()) else cast
		// The flag is true only when the prefix is empty; {"a":{"b":1}} gives "a[b]=1&".
		return if (!prefix) "[" + encode + "]" else encode
	}
	
	private fun encodeList(list: List<*>, charset: Charset, urlEncode: Boolean, prefix: String): String
	{
		return (list.indices).fold("") { total, i ->
			total + encodeValue(list[i], charset, urlEncode, prefix, "[]")
		}
	}
	
	private fun createParamsFromMap(map: Map<Any, Any>, charset: Charset, urlEncode: Boolean, prefix: String): String
	{
		return map.keys.fold("") { total, key ->
			total + encodeValue(map[key], charset, urlEncode, prefix, formatKey(key, charset, urlEncode, "" == prefix))
		}
	}
	
	/**
	 * A String is only URL-encoded; a JSON object or a Map is turned into a parameter string.
	 * Any other type is rejected.
	 */
	fun createKeyValueAndArrayString(params: Any?, charset: Charset, urlEncode: Boolean = true): String
	{
		return when
		{
			params is String ->
			{
				// A String gets no key, '=' or trailing '&'.
				URLEncoder.encode(params, charset.name())
			}
			params is JSONObject ->
			{
				// The empty prefix marks the top level, so these keys are not bracketed.
				createParamsFromJSONObject(params, charset, urlEncode, "")
			}
			params is Map<*, *> ->
			{
				createParamsFromMap(params as Map<Any, Any>, charset, urlEncode, "")
			}
			
			else -> throw InvalidParameterException()
		}
	}
	
	
}
