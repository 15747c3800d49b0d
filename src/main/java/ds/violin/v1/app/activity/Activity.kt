// Other names under which this package's callers import classes declared elsewhere.
package ds.violin.v1.app.activity

/**
 * Both names here denote the target classes themselves, not new types.
 */
typealias ViewHost = ds.violin.v1.app.violin.ViewHost
typealias RecyclerAttacher = ds.violin.v1.activity.core.RecyclerAttacher
