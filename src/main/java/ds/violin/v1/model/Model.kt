// Other names under which this package's callers import classes declared elsewhere.
package ds.violin.v1.model

/**
 * All five names are the one JSONEntity class, each built from a DataSource.
 */
typealias JSONObjectEntity = ds.violin.v1.model.JSONEntity
typealias DataLoader = ds.violin.v1.model.JSONEntity
typealias Request = ds.violin.v1.model.JSONEntity
typealias ViolinModel = ds.violin.v1.model.JSONEntity
typealias ListRequest = ds.violin.v1.model.JSONEntity
