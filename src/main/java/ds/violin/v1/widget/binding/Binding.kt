// Names under which callers in this package's dialect reach the canonical classes.
package ds.violin.v1.widget.binding

typealias Screens = ds.violin.v1.ui.binding.Screens
