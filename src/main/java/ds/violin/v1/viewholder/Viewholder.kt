// Names under which callers in this package's dialect reach the canonical classes.
package ds.violin.v1.viewholder

typealias RecyclerViewHolder = ds.violin.v1.view.RecyclerViewHolder
typealias ViolinViewHolder = ds.violin.v1.view.RecyclerViewHolder
