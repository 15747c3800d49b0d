/*
 * A "pricing" entry that is missing or not a JSONObject, such as a string, makes pricing return
 * the whole data.
 */
package ds.violin.v1.model.modeling

import org.json.simple.JSONObject

/**
 * A service provider's details; pricing is its "pricing" object, else the details themselves.
 */
class ProviderDetails(data: JSONObject) : JsonValueBinding(data) {
    val pricing: JSONObject?
        get() = this["pricing"] as? JSONObject ?: data
}
