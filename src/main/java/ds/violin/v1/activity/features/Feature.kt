// Names under which callers in this package's dialect reach the canonical classes.
package ds.violin.v1.activity.features

typealias ActivityLauncher = ds.violin.v1.activity.api.ViolinActivity
typealias EntityHost = ds.violin.v1.app.violin.EntityHost
