// Other names under which this package's callers import classes declared elsewhere.
package ds.violin.v1.model.base

/**
 * Entity here is the Java interface in model.entity.
 */
typealias Entity = ds.violin.v1.model.entity.Entity
