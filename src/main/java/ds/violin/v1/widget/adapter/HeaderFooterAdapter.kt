/*
 * Recycler adapter that shows an optional header view before the content rows and an optional
 * footer view after them. Content positions go to subclasses with the header offset removed.
 * getItemCount must count both extras, since the footer is taken as the last position.
 */
package ds.violin.v1.widget.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import ds.violin.v1.app.violin.RecyclerAdapter
import ds.violin.v1.app.violin.ViewHost
import ds.violin.v1.model.modeling.ValueBinding
import ds.violin.v1.viewmodel.RecyclerViewHolder

abstract class HeaderFooterAdapter(on: ViewHost) : RecyclerAdapter(on) {

    /**
     * Any change shifts positions, so the whole list is refreshed; setting the same view again
     * does nothing.
     */
    var headerView: View? = null
        set(value) {
            if (this.headerView != value) {
                field = value
                notifyDataSetChanged()
            }
        }

    var footerView: View? = null
        set(value) {
            if (this.footerView != value) {
                field = value
                notifyDataSetChanged()
            }
        }

    /**
     * Example: a header, a footer and three content rows give five positions; 0 is the header, 4
     * is the footer, and 1 to 3 reach itemType as 0 to 2.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0 && headerView != null)
            return TYPE_HEADER
        else if (footerView != null && position == getItemCount() - 1)
            return TYPE_FOOTER
        // content positions are shifted by one when a header is shown
        return itemType(if (headerView != null) position - 1 else position)
    }

    open fun itemType(position: Int): Int {
        return TYPE_DEFAULT
    }

    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER -> HeaderViewHolder(headerView)
            TYPE_FOOTER -> FooterViewHolder(footerView)
            else -> createItemViewHolder(parent, viewType)
        }
    }

    abstract fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder

    /**
     * Header and footer holders are recognised by their view and left unbound; content positions
     * get the same header shift as in getItemViewType.
     */
    final override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        if (holder.itemView !== headerView && holder.itemView !== footerView) {
            var position = i
            if (headerView != null) {
                position -= 1
            }
            val binder = holder as RecyclerViewHolder
            bind(binder, position)
        }
    }

    abstract fun bind(binder: RecyclerViewHolder, position: Int)

    abstract fun binding(slot: Int, section: Int): ValueBinding<*, *>

    class HeaderViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)

    class FooterViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)

    companion object {
        // itemType must not return these values, or content rows get header or footer holders.
        const val TYPE_HEADER = Int.MAX_VALUE
        const val TYPE_FOOTER = Int.MIN_VALUE
        const val TYPE_DEFAULT = 0
        const val TYPE_CONTENT_LIMIT = Int.MAX_VALUE - 1
    }
}
