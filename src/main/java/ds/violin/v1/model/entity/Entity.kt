// Other names under which this package's callers import classes declared elsewhere.
package ds.violin.v1.model.entity

/**
 * Model here is ValueBinding, keeping both type parameters in order.
 */
typealias Model<T, V> = ds.violin.v1.model.modeling.ValueBinding<T, V>
