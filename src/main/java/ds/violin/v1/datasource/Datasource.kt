// Other names under which this package's callers import classes declared elsewhere.
package ds.violin.v1.datasource

/**
 * Same AsyncLoader class; nothing differs under this package's name.
 */
typealias AsyncLoader = ds.violin.v1.data.AsyncLoader
