/*
 * Values held in a Collection; count defaults to that collection's size.
 */
package ds.violin.v1.model.modeling

interface ValueSource<T : Collection<*>> {
    var values: T

    fun count(): Int = values.size
}
