// Other names under which this package's callers import classes declared elsewhere.
package ds.violin.v1.model.modeling

/**
 * Modeling and Model both name ValueBinding; JSONModel names its JSONObject implementation.
 */
typealias Modeling<T, V> = ds.violin.v1.model.modeling.ValueBinding<T, V>
typealias Model<T, V> = ds.violin.v1.model.modeling.ValueBinding<T, V>
typealias JSONModel = ds.violin.v1.model.modeling.JsonValueBinding
