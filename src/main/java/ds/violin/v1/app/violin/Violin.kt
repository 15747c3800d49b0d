// Names under which callers in this package's dialect reach the canonical classes.
package ds.violin.v1.app.violin

typealias PlayingViolin = ds.violin.v1.app.violin.ViewHost
typealias ActivityViolin = ds.violin.v1.activity.api.ViolinActivity
typealias ViolinActivity = ds.violin.v1.activity.api.ViolinActivity
typealias RecyclerAttacher = ds.violin.v1.activity.core.RecyclerAttacher
typealias RecyclerAdapter = ds.violin.v1.activity.api.RecyclerAdapter
