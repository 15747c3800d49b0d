// Other names under which this package's callers import classes declared elsewhere.
package ds.violin.v1.loader

typealias AsyncLoader = ds.violin.v1.data.AsyncLoader
/**
 * HttpLoader is just another name for AsyncLoader; it adds no HTTP behaviour.
 */
typealias HttpLoader = ds.violin.v1.data.AsyncLoader
