// Names under which callers in this package's dialect reach the canonical classes.
package ds.violin.v1.activity.core

typealias ViewHost = ds.violin.v1.app.violin.ViewHost
typealias RecyclerAdapter = ds.violin.v1.activity.api.RecyclerAdapter
typealias RecyclerListing = ds.violin.v1.activity.core.RecyclerAttacher
