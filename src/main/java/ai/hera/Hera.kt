// Names under which callers in this package's dialect reach the canonical classes.
package ai.hera

typealias HeraUtils = ai.hera.DisplayUtils
typealias ItemRowHolder = ai.hera.SelectItemHolder
