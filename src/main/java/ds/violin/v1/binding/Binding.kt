// Other names under which this package's callers import classes declared elsewhere.
package ds.violin.v1.binding

/**
 * An alias, not a subclass: both names denote one type.
 */
typealias RecyclerViewHolder = ds.violin.v1.view.RecyclerViewHolder
