// Names under which callers in this package's dialect reach the canonical classes.
package ds.violin.v1.app.base

typealias ViewHost = ds.violin.v1.app.violin.ViewHost
typealias LayoutAttacher = ds.violin.v1.activity.core.RecyclerAttacher
typealias RecyclerAttacher = ds.violin.v1.activity.core.RecyclerAttacher
