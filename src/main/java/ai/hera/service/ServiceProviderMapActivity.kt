/*
 * Hosts a map fragment that shows one service provider's location, taken from the model passed in
 * as this screen's state.
 */
package ai.hera.service

import ai.hera.client.R
import ai.hera.client.service.ServiceProviderMapFragment
import ds.violin.v1.activity.BaseActivity
import ds.violin.v1.model.modeling.Modeling
import org.json.simple.JSONArray
import org.json.simple.JSONObject
import java.io.Serializable

class ServiceProviderMapActivity : BaseActivity() {
    private var model: Modeling<*, *>? = null

    override var screenName: String = "service_provider_map_activity"
    override val layoutId: Int? = R.layout.service_provider_map_activity

    override fun wrapState(state: Serializable?): Serializable {
        // The state must be the provider model itself; any other type throws here.
        model = state as Modeling<*, *>

        return super.wrapState(state)
    }

    override fun onRefresh() {
        // Reads location.coordinates; if the model, fragment or fields are missing or of the wrong
        // type, the base refresh runs instead.
        try {
            @Suppress("UNCHECKED_CAST")
            (fragmentManager.findFragmentById(R.id.fragment_map) as ServiceProviderMapFragment).showLocation((model!!.get("location") as JSONObject)["coordinates"] as JSONArray)
        } catch (e: Throwable) {
            super.onRefresh()
        }
    }
}
