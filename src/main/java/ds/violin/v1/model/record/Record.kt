// Names under which callers in this package's dialect reach the canonical classes.
package ds.violin.v1.model.record

typealias Record<T, V> = ds.violin.v1.model.modeling.ValueBinding<T, V>
typealias ItemData = ds.violin.v1.model.modeling.JsonValueBinding
