// Names under which callers in this package's dialect reach the canonical classes.
package ds.violin.v1.loader

typealias AsyncLoader = ds.violin.v1.data.AsyncLoader
typealias HttpLoader = ds.violin.v1.data.AsyncLoader
