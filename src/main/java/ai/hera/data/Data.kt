// Other names under which this package's callers import classes declared elsewhere.
package ai.hera.data

/**
 * DataSource, ApiService and HeraApiService all name one class.
 */
typealias DataSource = ai.hera.api.HeraApiService
