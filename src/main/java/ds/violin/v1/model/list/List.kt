// Names under which callers in this package's dialect reach the canonical classes.
package ds.violin.v1.model.list

typealias ListItem<T, V> = ds.violin.v1.model.modeling.ValueBinding<T, V>
