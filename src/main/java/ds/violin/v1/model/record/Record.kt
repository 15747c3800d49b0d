// Other names under which this package's callers import classes declared elsewhere.
package ds.violin.v1.model.record

/**
 * Record names ValueBinding and ItemData names JsonValueBinding; both are aliases only.
 */
typealias Record<T, V> = ds.violin.v1.model.modeling.ValueBinding<T, V>
typealias ItemData = ds.violin.v1.model.modeling.JsonValueBinding
