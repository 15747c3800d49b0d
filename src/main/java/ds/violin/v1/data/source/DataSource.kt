/*
 * Loader contract adding extras and a loaded flag to cancellation; JSONEntity clears the cancel
 * flag, calls load, and sets loaded only on success.
 */
package ds.violin.v1.data.source

import ds.violin.v1.data.core.Cancellable

/**
 * Loads data and completes with it (or with an error).
 */
interface DataSource : Cancellable {
    fun load(completion: (Any?, Throwable?) -> Unit)

    fun getExtras(): Map<String, Any?>

    fun isLoaded(): Boolean

    fun setLoaded(loaded: Boolean)

    override fun interrupt() = Cancellable.CancellableDefaults.interrupt(this)
}
