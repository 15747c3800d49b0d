// Other names under which this package's callers import classes declared elsewhere.
package ds.violin.v1.network

/**
 * FileCache here is HttpFileCache, not the cache.file FileCache base.
 */
typealias FileCache = ds.violin.v1.cache.file.HttpFileCache
