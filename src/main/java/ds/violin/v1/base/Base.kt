// Other names under which this package's callers import classes declared elsewhere.
package ds.violin.v1.base

/**
 * DatabaseExecutor keeps its three type parameters in the same order, so PARAMS, RECIPIENT and
 * RESULT mean the same here.
 */
typealias DatabaseExecutor<PARAMS, RECIPIENT, RESULT> = ds.violin.v1.data.core.DatabaseExecutor<PARAMS, RECIPIENT, RESULT>
typealias Provider<T> = ds.violin.v1.data.core.Provider<T>
typealias Request<T> = ds.violin.v1.data.core.Request<T>
