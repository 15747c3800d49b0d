// Other names under which this package's callers import classes declared elsewhere.
package ds.violin.v1.activity.core

typealias ViewHost = ds.violin.v1.app.violin.ViewHost
typealias RecyclerAdapter = ds.violin.v1.activity.api.RecyclerAdapter
/**
 * RecyclerListing is this package's own RecyclerAttacher under a second name, and both names
 * denote the same class.
 */
typealias RecyclerListing = ds.violin.v1.activity.core.RecyclerAttacher
