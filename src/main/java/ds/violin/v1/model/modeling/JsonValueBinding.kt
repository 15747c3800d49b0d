/*
 * String-keyed model over a nullable JSONObject: reads treat null data as empty, while put first
 * creates an object. toSerializable and load copy the top-level map out and in, so saved state and
 * the live model do not share one JSONObject.
 */
package ds.violin.v1.model.modeling

import org.json.simple.JSONObject
import java.io.Serializable

/**
 * Model over a JSONObject.
 */
open class JsonValueBinding(override var data: JSONObject? = JSONObject()) : ValueBinding<JSONObject, Any?>, Serializable {

    override fun has(key: String): Boolean = data?.containsKey(key) == true

    override operator fun get(key: String): Any? = data?.get(key)

    fun put(key: String, value: Any?) {
        (data ?: JSONObject().also { data = it })[key] = value
    }

    fun remove(key: String): Any? = data?.remove(key)

    fun clear() {
        data?.clear()
    }

    /**
     * A copy of the data, for saved state.
     */
    fun toSerializable(): Serializable? = data?.let { JSONObject(it) }

    /**
     * Takes a copy of a saved map; anything else leaves the model empty.
     */
    fun load(s: Serializable?) {
        data = if (s is Map<*, *>) JSONObject(s) else JSONObject()
    }
}
