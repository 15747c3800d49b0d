// Names under which callers in this package's dialect reach the canonical classes.
package ds.violin.v1.app

typealias ViolinActivity = ds.violin.v1.activity.api.ViolinActivity
