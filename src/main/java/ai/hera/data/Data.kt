// Names under which callers in this package's dialect reach the canonical classes.
package ai.hera.data

typealias DataSource = ai.hera.api.HeraApiService
