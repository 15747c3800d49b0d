// Other names under which this package's callers import classes declared elsewhere.
package ds.violin.v1.app.base

typealias ViewHost = ds.violin.v1.app.violin.ViewHost
typealias LayoutAttacher = ds.violin.v1.activity.core.RecyclerAttacher
typealias RecyclerAttacher = ds.violin.v1.activity.core.RecyclerAttacher
