// Names under which callers in this package's dialect reach the canonical classes.
package ds.violin.v1.data.request

typealias Request = ds.violin.v1.http.Task
