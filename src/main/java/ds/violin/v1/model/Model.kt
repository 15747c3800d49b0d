// Names under which callers in this package's dialect reach the canonical classes.
package ds.violin.v1.model

typealias JSONObjectEntity = ds.violin.v1.model.JSONEntity
typealias DataLoader = ds.violin.v1.model.JSONEntity
typealias Request = ds.violin.v1.model.JSONEntity
typealias ViolinModel = ds.violin.v1.model.JSONEntity
typealias ListRequest = ds.violin.v1.model.JSONEntity
