// Other names under which this package's callers import classes declared elsewhere.
package ds.violin.v1.binding.spec

/**
 * Aliases only, so values pass between both package names unchanged.
 */
typealias Screens = ds.violin.v1.ui.binding.Screens
typealias Navigation = ds.violin.v1.view.binding.Navigation
