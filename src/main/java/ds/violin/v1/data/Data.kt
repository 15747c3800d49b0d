// Other names under which this package's callers import classes declared elsewhere.
package ds.violin.v1.data

/**
 * Subclassing BaseDataLoader is subclassing AsyncLoader; it adds no behaviour.
 */
typealias BaseDataLoader = ds.violin.v1.data.AsyncLoader
