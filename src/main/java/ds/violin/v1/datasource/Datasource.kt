// Names under which callers in this package's dialect reach the canonical classes.
package ds.violin.v1.datasource

typealias AsyncLoader = ds.violin.v1.data.AsyncLoader
