/*
 * Keeps JSON rows for a list adapter and fills them page by page from a DataSource. load and
 * loadNextPage go through loadPage, which writes the paging parameters, tags the request with a
 * counter and calls the source. onLoaded then merges the rows and decides whether more pages
 * exist. setLoader, interrupt and invalidate bump the same counter, so any answer already on its
 * way is ignored.
 */
package ds.violin.v1.widget

import ds.violin.v1.app.violin.ViewHost
import ds.violin.v1.data.source.DataSource
import ds.violin.v1.model.entity.Entity
import ds.violin.v1.model.entity.Loader
import org.json.simple.JSONArray

/**
 * A list of JSON rows that loads itself through a DataSource. With a [pageSize], each page asks
 * a paging [Loader] for "offset" and "page_size", and later pages are appended until one comes
 * back short or [maxCommentsCount] rows are there. A result that arrives after [interrupt] is
 * dropped.
 */
abstract class ListAdapter(on: ViewHost, loader: DataSource) : ValueAdapter(on, JSONArray()), Entity {

    private var source: DataSource = loader
    private var loading = false
    private var loaded = false
    private var page = 0
    private var loadingPage = 0
    /**
     * Counts requests; a result is used only if no newer load, setLoader or interrupt came after
     * it.
     */
    private var request = 0

    open val pageSize: Int? = null

    open val maxCommentsCount: Int? = null

    var isAllLoaded = false
        private set

    val headerCount: Int
        get() = if (headerView == null) 0 else 1

    override fun getItem(slot: Int): Any? = values[slot]

    fun getLoader(): DataSource = source

    /** Loads from [loader] from now on: the rows stay until its first page replaces them. */
    fun setLoader(loader: DataSource) {
        source = loader
        request++
        loaded = false
        isAllLoaded = false
    }

    override fun isLoading(): Boolean = loading

    override fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    override fun isLoaded(): Boolean = loaded

    override fun setLoaded(loaded: Boolean) {
        this.loaded = loaded
    }

    override fun load(completion: (Entity, Throwable?) -> Unit) {
        loadPage(0, completion)
    }

    /** Loads the page after the last one loaded. */
    fun loadNextPage(completion: (Entity, Throwable?) -> Unit) {
        loadPage(page + 1, completion)
    }

    /** Takes a loaded page: the first replaces the rows, later ones are appended. */
    open fun onLoaded(data: Any?, error: Throwable?, callback: (Entity?, Throwable?) -> Unit) {
        loading = false
        // On error none of this runs: the rows, the page index and loaded stay as they were, yet
        // the callback still receives the error.
        if (error == null) {
            val rows = data as JSONArray? ?: JSONArray()
            if (loadingPage == 0) values = rows else values.addAll(rows)
            page = loadingPage
            loaded = true
            val size = pageSize
            val max = maxCommentsCount
            // With pageSize 20, a page of 20 rows leaves more to load and a page of 7 ends the
            // list. With maxCommentsCount 50, a third full page (60 rows) also ends it.
            isAllLoaded = size == null || rows.size < size || (max != null && count() >= max)
            notifyDataSetChanged()
        }
        callback(this, error)
    }

    override fun interrupt() {
        request++
        loading = false
        source.interrupt()
    }

    /** Drops the rows; the next load starts again from the first page. */
    override fun invalidate() {
        interrupt()
        values = JSONArray()
        loaded = false
        isAllLoaded = false
        page = 0
        notifyDataSetChanged()
    }

    fun remove(slot: Int) {
        values.removeAt(slot)
    }

    fun removeRange(start: Int, count: Int) {
        repeat(count) { values.removeAt(start) }
    }

    private fun loadPage(index: Int, completion: (Entity, Throwable?) -> Unit) {
        loading = true
        loadingPage = index
        val size = pageSize
        val params = (source as? Loader)?.params
        if (size != null && params != null) {
            // Page 2 with pageSize 20 asks for offset 40. Sources that are not a Loader, or that
            // have no params, get no paging values at all.
            params["offset"] = index * size
            params["page_size"] = size
        }
        val current = ++request
        source.setCancelled(false)
        source.load { data, error ->
            if (current == request) onLoaded(data, error) { entity, e -> completion(entity ?: this, e) }
        }
    }
}
