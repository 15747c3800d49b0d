// Other names under which this package's callers import classes declared elsewhere.
package ds.violin.v1.data.model

/**
 * ItemModel keeps ValueBinding's two type parameters in the same order.
 */
typealias ItemModel<T, V> = ds.violin.v1.model.modeling.ValueBinding<T, V>
