// Other names under which this package's callers import classes declared elsewhere.
package ds.violin.v1.widget.adapter

/**
 * ScreenHolder is the older name of the widget.binding AdapterHolder interface.
 */
typealias ScreenHolder<T> = ds.violin.v1.widget.binding.AdapterHolder<T>
