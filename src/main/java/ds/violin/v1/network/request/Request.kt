// Names under which callers in this package's dialect reach the canonical classes.
package ds.violin.v1.network.request

typealias Request<T> = ds.violin.v1.data.core.Request<T>
