// Other names under which this package's callers import classes declared elsewhere.
package ds.violin.v1.preferences

/**
 * SharedPrefs is the PreferenceUtils object under another name.
 */
typealias SharedPrefs = ds.violin.v1.util.PreferenceUtils
