// Names under which callers in this package's dialect reach the canonical classes.
package ds.violin.v1.widget

typealias ViolinRecyclerAdapter = ds.violin.v1.widget.ListAdapter
typealias JSONArrayAdapterEntity = ds.violin.v1.widget.ListAdapter
