// Names under which callers in this package's dialect reach the canonical classes.
package ds.violin.v1.preferences

typealias SharedPrefs = ds.violin.v1.util.PreferenceUtils
