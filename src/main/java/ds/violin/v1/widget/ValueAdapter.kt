/*
 * Section adapter over a JSON array whose content rows each bind a JsonValueBinding over the
 * element at their slot.
 */
package ds.violin.v1.widget

import ds.violin.v1.app.violin.ViewHost
import ds.violin.v1.model.modeling.JsonValueBinding
import ds.violin.v1.model.modeling.ValueBinding
import ds.violin.v1.model.modeling.ValueSource
import ds.violin.v1.widget.adapter.SectionAdapter
import org.json.simple.JSONArray
import org.json.simple.JSONObject

abstract class ValueAdapter(
        on: ViewHost,
        override var values: JSONArray
) : SectionAdapter<Any?, Any?>(on), ValueSource<JSONArray> {
    override fun count(): Int {
        return super<ValueSource>.count()
    }

    override fun binding(slot: Int, section: Int): ValueBinding<*, *> {
        // Section is ignored; an element that is not a JSON object throws here, and
        // SectionAdapter.bind catches and logs it.
        val item = getItem(slot) as JSONObject
        return JsonValueBinding(item)
    }

}
