// Other names under which this package's callers import classes declared elsewhere.
package ds.violin.v1.view.binding

/**
 * Re-exports the ui.binding Screens interface under this package's name.
 */
typealias Screens = ds.violin.v1.ui.binding.Screens
