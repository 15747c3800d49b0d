// Other names under which this package's callers import classes declared elsewhere.
package ds.violin.v1.app.violin

/**
 * PlayingViolin is this package's ViewHost, and ActivityViolin and ViolinActivity both name the
 * one activity class, so values pass between these names freely.
 */
typealias PlayingViolin = ds.violin.v1.app.violin.ViewHost
typealias ActivityViolin = ds.violin.v1.activity.api.ViolinActivity
typealias ViolinActivity = ds.violin.v1.activity.api.ViolinActivity
typealias RecyclerAttacher = ds.violin.v1.activity.core.RecyclerAttacher
typealias RecyclerAdapter = ds.violin.v1.activity.api.RecyclerAdapter
