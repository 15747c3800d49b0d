// Other names under which this package's callers import classes declared elsewhere.
package ds.violin.v1.model.map

/**
 * MapModel is ValueBinding with the same two type parameters.
 */
typealias MapModel<T, V> = ds.violin.v1.model.modeling.ValueBinding<T, V>
