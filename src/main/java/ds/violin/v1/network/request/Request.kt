// Other names under which this package's callers import classes declared elsewhere.
package ds.violin.v1.network.request

/**
 * Same core Request class, with its single type parameter.
 */
typealias Request<T> = ds.violin.v1.data.core.Request<T>
