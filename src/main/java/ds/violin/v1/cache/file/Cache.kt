/*
 * Keyed store that Task fills with GET answers and reads back when a request fails with an I/O
 * error.
 */
package ds.violin.v1.cache.file

interface Cache<K, V> {
    fun get(key: K): V?

    fun put(key: K, value: V): Boolean
}
