// Other names under which this package's callers import classes declared elsewhere.
package ds.violin.v1.viewholder.binding

/**
 * These are older import names: BindOptions is nested in Screens, and both navigation names mean
 * the same Navigation class.
 */
typealias Screens = ds.violin.v1.ui.binding.Screens
typealias BindOptions = ds.violin.v1.ui.binding.Screens.BindOptions
typealias Navigation = ds.violin.v1.view.binding.Navigation
typealias NavigationTarget = ds.violin.v1.view.binding.Navigation
