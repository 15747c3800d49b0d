/*
 * Binds one row of a selectable service list: the service name, and a price formatted from a
 * nested price object.
 */
package ai.hera.client.service

import ai.hera.SelectItemHolder
import ai.hera.client.R
import android.view.ViewGroup
import ds.violin.v1.app.violin.ViewHost
import ds.violin.util.formatCurrency
import ds.violin.v1.data.model.ItemModel
import ds.violin.v1.ui.style.Screens
import org.json.simple.JSONObject
import ds.violin.v1.model.modeling.ValueBinding
import ds.violin.v1.ui.binding.Screens.BindOptions

class ServiceProviderServiceRow(
        on : ViewHost,
        parent : ViewGroup,
        layout : Int = R.layout.service_provider_service_row
) : SelectItemHolder(on, parent, layout) {

    /**
     * Fills this row's own text fields, then hands the remaining binding to SelectItemHolder.
     */
    override fun bind(model : ValueBinding<*, *>, position : Int, section : Int) {
        bindCurrent(model["name"], R.id.tv_service, BindOptions.TEXT)
        // Price must be a JSON object holding a Long "value" and a String "currency"; a missing or
        // differently typed entry makes the cast throw.
        bindCurrent(formatCurrency((model["price"] as JSONObject)["value"] as Long,
                (model["price"] as JSONObject)["currency"] as String), R.id.tv_price, BindOptions.TEXT)
        super.bind(model, position, section)
    }

}
