// Names under which callers in this package's dialect reach the canonical classes.
package ds.violin.v1.model.modeling

typealias Modeling<T, V> = ds.violin.v1.model.modeling.ValueBinding<T, V>
typealias Model<T, V> = ds.violin.v1.model.modeling.ValueBinding<T, V>
typealias JSONModel = ds.violin.v1.model.modeling.JsonValueBinding
