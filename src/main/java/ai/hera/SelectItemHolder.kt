/*
 * Binds selectable rows for an AbsSelectItemFragment owner, setting each row's checkbox and wiring
 * a click that toggles the item and redraws the check.
 */
package ai.hera

import ai.hera.client.R
import android.view.View
import android.view.ViewGroup
import org.json.simple.JSONObject
import ds.violin.v1.app.violin.ViewHost
import ds.violin.v1.view.RecyclerViewHolder
import ds.violin.v1.model.modeling.ValueBinding
import ds.violin.v1.ui.binding.Screens.BindOptions

abstract class SelectItemHolder(on: ViewHost, parent: ViewGroup, itemLayout: Int) : RecyclerViewHolder(on, parent, itemLayout) {
    override fun bind(model: ValueBinding<*, *>, position: Int, section: Int) {
        // The cast throws if the holder's owner is any other type.
        val fragment = owner as AbsSelectItemFragment
        val item = model.data as JSONObject
        val chk: View = rootView.findViewById(R.id.chk_selected)
        fragment.updateCheckbox(item, position, chk)
        // The listener keeps the bind-time position, which updateCheckbox compares with
        // maxSelectable.
        bindCurrent(ItemClickListener(fragment, item, position, chk), 0, BindOptions.ON_CLICK)
    }

    private class ItemClickListener(private val fragment: AbsSelectItemFragment, private val item: JSONObject, private val position: Int, private val chk: View) : View.OnClickListener {
        override fun onClick(v: View) {
            // Toggling first lets updateCheckbox read the new state.
            fragment.toggleItem(item)
            fragment.updateCheckbox(item, position, chk)
        }
    }
}
