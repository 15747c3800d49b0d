// Names under which callers in this package's dialect reach the canonical classes.
package ds.violin.v1.viewmodel

typealias RecyclerViewHolder = ds.violin.v1.view.RecyclerViewHolder
