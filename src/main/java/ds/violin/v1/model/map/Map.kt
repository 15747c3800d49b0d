// Names under which callers in this package's dialect reach the canonical classes.
package ds.violin.v1.model.map

typealias MapModel<T, V> = ds.violin.v1.model.modeling.ValueBinding<T, V>
