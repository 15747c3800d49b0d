/*
 * Base DataSource whose loaded and cancelled flags are plain fields and whose extras are its
 * params map; subclasses supply only load, and interrupt just raises the flag.
 */
package ds.violin.v1.data

import ds.violin.v1.data.source.DataSource

/**
 * Base loader: load is called on the main thread and completes there (through a Task). params
 * are the loader's request parameters, also its extras.
 */
abstract class AsyncLoader(val id: String? = null) : DataSource {
    val params = HashMap<String, Any>()

    private var loaded = false
    private var cancelled = false

    abstract override fun load(completion: (Any?, Throwable?) -> Unit)

    /**
     * The live map is returned, so later changes to params show in the extras.
     */
    override fun getExtras(): Map<String, Any?> = params

    override fun isLoaded(): Boolean = loaded

    override fun setLoaded(loaded: Boolean) {
        this.loaded = loaded
    }

    override fun isCancelled(): Boolean = cancelled

    override fun setCancelled(cancelled: Boolean) {
        this.cancelled = cancelled
    }

    override fun interrupt() {
        setCancelled(true)
    }
}
