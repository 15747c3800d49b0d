// Names under which callers in this package's dialect reach the canonical classes.
package ai.hera.api

typealias ApiService = ai.hera.api.HeraApiService
typealias UnauthorizedException = ai.hera.api.HeraApiService.UnauthorizedException
