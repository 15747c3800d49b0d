// Other names under which this package's callers import classes declared elsewhere.
package ds.violin.v1.widget

/**
 * Older adapter names; both mean this package's paged JSON ListAdapter.
 */
typealias ViolinRecyclerAdapter = ds.violin.v1.widget.ListAdapter
typealias JSONArrayAdapterEntity = ds.violin.v1.widget.ListAdapter
