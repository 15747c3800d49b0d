package ai.hera.client.service

import ai.hera.SelectItemHolder
import ai.hera.client.R
import android.view.ViewGroup
import ds.violin.v1.app.violin.ViewHost
import ds.violin.v1.cache.format.formatCurrency
import ds.violin.v1.data.model.ItemModel
import ds.violin.v1.ui.style.Screens
import org.json.simple.JSONObject

/**
 * Selectable row showing a service's name and formatted price.
 */
class ServiceProviderServiceRow(
        on : ViewHost,
        parent : ViewGroup,
        layout : Int = R.layout.service_provider_service_row
) : SelectItemHolder(on, parent, layout) {

    override fun bindRow(model : ItemModel<*, *>, position : Int, selectedPosition : Int) {
        bindText(model["name"], R.id.tv_service, Screens.textColor.resolve())
        // "price" must be a JSON object with a Long "value" and a String "currency", otherwise
        // these casts throw.
        bindText(formatCurrency((model["price"] as JSONObject)["value"] as Long,
                (model["price"] as JSONObject)["currency"] as String), R.id.tv_price, Screens.textColor.resolve())
        super.bindRow(model, position, selectedPosition)
    }

}
