/*
 * Runs a DataSource under the Entity lifecycle: load starts the source once, keeps its result and,
 * when that is a JSONObject, makes it the bound data. The loading and loaded flags are plain
 * fields, and invalidate clears the result and loaded flags so the next load fetches again.
 */
package ds.violin.v1.model

import ds.violin.v1.data.source.DataSource
import ds.violin.v1.model.entity.Entity
import ds.violin.v1.model.modeling.JsonValueBinding
import org.json.simple.JSONObject

/**
 * A JSON object (the request data) loaded through loader. A JSONObject result replaces the data.
 */
open class JSONEntity(@Transient val loader: DataSource) : JsonValueBinding(), Entity {
    @JvmField
    var result: Any? = null

    private var loading = false
    private var loaded = false

    val isEmpty: Boolean
        get() = toJsonObject().isEmpty()

    fun toJsonObject(): JSONObject = data ?: JSONObject().also { data = it }

    override fun load(completion: (Entity, Throwable?) -> Unit) {
        // A load while one is running returns at once; its completion is never called.
        if (loading) return
        loading = true
        loader.setCancelled(false)
        loader.load { r, e ->
            if (loader.isCancelled()) return@load
            loading = false
            if (e == null) {
                result = r
                if (r is JSONObject) data = r
                loaded = true
                loader.setLoaded(true)
            }
            completion(this, e)
        }
    }

    override fun interrupt() {
        loader.interrupt()
        loading = false
    }

    override fun invalidate() {
        loaded = false
        result = null
        loader.setLoaded(false)
    }

    override fun isLoading(): Boolean = loading

    override fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    override fun isLoaded(): Boolean = loaded

    override fun setLoaded(loaded: Boolean) {
        this.loaded = loaded
    }
}
