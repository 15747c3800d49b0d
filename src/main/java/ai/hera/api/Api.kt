// Other names under which this package's callers import classes declared elsewhere.
package ai.hera.api

typealias ApiService = ai.hera.api.HeraApiService
/**
 * The exception is nested in HeraApiService, so catching either name catches the same type.
 */
typealias UnauthorizedException = ai.hera.api.HeraApiService.UnauthorizedException
