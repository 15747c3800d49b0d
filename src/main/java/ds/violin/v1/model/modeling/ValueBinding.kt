/*
 * JsonValueBinding implements it over a JSONObject with nullable values.
 */
package ds.violin.v1.model.modeling

/**
 * The model a view binds: its data and its values by key.
 */
interface ValueBinding<T, V> {
    var data: T?

    fun has(key: String): Boolean

    operator fun get(key: String): V?
}
