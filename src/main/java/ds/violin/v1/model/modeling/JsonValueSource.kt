/*
 * Keeps list values in a JSONArray; onRefresh empties it in place, while toSerializable and load
 * copy elements into new arrays, a non-Collection giving an empty one.
 */
package ds.violin.v1.model.modeling

import org.json.simple.JSONArray
import java.io.Serializable

/**
 * A list of values kept as a JSONArray.
 */
open class JsonValueSource(var items: JSONArray = JSONArray()) : Serializable {

    fun onRefresh() {
        items.clear()
    }

    fun toSerializable(): Serializable = JSONArray().also { it.addAll(items) }

    fun load(s: Serializable?) {
        items = JSONArray().also { if (s is Collection<*>) it.addAll(s) }
    }
}
