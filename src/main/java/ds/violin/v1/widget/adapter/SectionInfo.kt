/*
 * Holds one section row's values in insertion order.
 */
package ds.violin.v1.widget.adapter

import ds.violin.v1.model.modeling.ValueBinding
import java.io.Serializable

/** Values of one section row, e.g. its "label". */
class SectionInfo : ValueBinding<Map<String, Serializable>, Serializable> {

    private val values = LinkedHashMap<String, Serializable>()

    /**
     * Reading returns the backing map itself, so later put calls show through it. Setting replaces
     * every entry, and null leaves the map empty.
     */
    override var data: Map<String, Serializable>?
        get() = values
        set(value) {
            values.clear()
            if (value != null) values.putAll(value)
        }

    override fun has(key: String): Boolean = values.containsKey(key)

    override fun get(key: String): Serializable? = values[key]

    fun put(key: String, value: Serializable) {
        values[key] = value
    }
}
