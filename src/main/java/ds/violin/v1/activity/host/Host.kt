// Other names under which this package's callers import classes declared elsewhere.
package ds.violin.v1.activity.host

/**
 * Each alias is the class of that name from the package given, not a new type.
 */
typealias ViewHost = ds.violin.v1.app.violin.ViewHost
typealias EntityHost = ds.violin.v1.app.violin.EntityHost
typealias RecyclerAttacher = ds.violin.v1.activity.core.RecyclerAttacher
