// Other names under which this package's callers import classes declared elsewhere.
package ds.violin.v1.activity.features

/**
 * ActivityLauncher is a second name for ViolinActivity, not a separate type.
 */
typealias ActivityLauncher = ds.violin.v1.activity.api.ViolinActivity
typealias EntityHost = ds.violin.v1.app.violin.EntityHost
