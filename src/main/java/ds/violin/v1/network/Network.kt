// Names under which callers in this package's dialect reach the canonical classes.
package ds.violin.v1.network

typealias FileCache = ds.violin.v1.cache.file.HttpFileCache
