/*
 * Base row holder for RecyclerView lists. It inflates its layout into the parent without attaching
 * it, because RecyclerView attaches rows itself, and it keeps the ViewHost it binds against.
 * bindCurrent forwards to bindValue with that owner and the row's itemView, so subclasses only
 * choose values and target views in bind.
 */
package ds.violin.v1.view

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ds.violin.v1.app.violin.ViewHost
import ds.violin.v1.model.modeling.ValueBinding
import ds.violin.v1.ui.binding.Screens

/** A list row inflated from [layoutId]; it binds its values against [owner]. */
abstract class RecyclerViewHolder(val owner: ViewHost, parent: ViewGroup, layoutId: Int) :
        RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false)), Screens {

    val rootView: View
        get() = itemView

    /** Binds the row model at value slot [position] of [section] (-1 before any section). */
    abstract fun bind(model: ValueBinding<*, *>, position: Int, section: Int)

    /** Binds [o] to the view [targetId] of this row (0 for the row itself). */
    fun bindCurrent(o: Any?, targetId: Int, spec: Int): Any? = bindValue(o, targetId, spec, owner, itemView)
}
