// Other names under which this package's callers import classes declared elsewhere.
package ds.violin.v1.viewholder

/**
 * Both names lead to the single row holder class in ds.violin.v1.view.
 */
typealias RecyclerViewHolder = ds.violin.v1.view.RecyclerViewHolder
typealias ViolinViewHolder = ds.violin.v1.view.RecyclerViewHolder
