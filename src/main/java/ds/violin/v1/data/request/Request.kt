// Other names under which this package's callers import classes declared elsewhere.
package ds.violin.v1.data.request

/**
 * Here Request names the HTTP Task class, not the core Request.
 */
typealias Request = ds.violin.v1.http.Task
