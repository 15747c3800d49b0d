package ds.violin.v1.cache.file

/**
 * Monitor guarding the lock tables and sizes shared by all file caches.
 */
object CacheLock
