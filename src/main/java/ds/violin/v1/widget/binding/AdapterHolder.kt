package ds.violin.v1.widget.binding

/** Holds a pager host's adapter of type T. */
interface AdapterHolder<T>
