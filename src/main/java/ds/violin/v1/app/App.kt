// Other names under which this package's callers import classes declared elsewhere.
package ds.violin.v1.app

/**
 * ViolinActivity here is the activity package's class under an app-level name.
 */
typealias ViolinActivity = ds.violin.v1.activity.api.ViolinActivity
