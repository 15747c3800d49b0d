// Other names under which this package's callers import classes declared elsewhere.
package ai.hera

/**
 * HeraUtils is DisplayUtils under another name, not a separate class.
 */
typealias HeraUtils = ai.hera.DisplayUtils
typealias ItemRowHolder = ai.hera.SelectItemHolder
