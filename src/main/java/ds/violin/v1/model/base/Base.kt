// Names under which callers in this package's dialect reach the canonical classes.
package ds.violin.v1.model.base

typealias Entity = ds.violin.v1.model.entity.Entity
