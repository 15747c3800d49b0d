// Names under which callers in this package's dialect reach the canonical classes.
package ds.violin.v1.widget.adapter

typealias ScreenHolder<T> = ds.violin.v1.widget.binding.AdapterHolder<T>
