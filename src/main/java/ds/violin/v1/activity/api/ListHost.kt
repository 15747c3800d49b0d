/*
 * Every default method casts this to BaseListActivity, and the error paths cast it to EntityHost,
 * so an implementer must be both. bindViews finds the list, empty and loading views and adds a
 * scroll listener. prepareRefresh sets up the layout manager, consumes the screen's refresh mark,
 * and either shows the adapter or loads it first. showAdapter adds the header, hands the adapter
 * to the list or the itemListener, and restores a saved list position once. saveListState and
 * restoreListState carry that position through a Bundle under LIST_STATE.
 */
package ds.violin.v1.activity.api

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import ai.hera.client.R
import android.view.View
import android.view.ViewGroup
import ds.violin.v1.AppGlobals
import ds.violin.v1.activity.BaseListActivity
import ds.violin.v1.app.violin.EntityHost
import ds.violin.v1.app.violin.ViewHost
import ds.violin.v1.model.entity.Entity
import ds.violin.v1.widget.IRecyclerView
import ds.violin.v1.widget.ListAdapter

/**
 * A fragment showing one list: BaseListActivity holds the state (adapter, recyclerView,
 * itemListener, emptyView, listState) and forwards here. An adapter that is an Entity is loaded
 * on refresh while it is not loaded, and the next page is loaded when the list is scrolled to its
 * end.
 */
interface ListHost {

    val listViewId: Int

    /**
     * null means no empty view; bindViews then clears any emptyView set earlier.
     */
    val emptyViewId: Int? get() = null

    /**
     * null leaves a loadingView set elsewhere in place, unlike the empty view.
     */
    val loadingViewId: Int? get() = null

    fun canLoadMore(): Boolean

    fun canRefresh(): Boolean

    val isListEmpty: Boolean

    /** Loads the adapter's next page unless it has loaded all (page size, short page, maximum). */
    fun loadMore() {
        val adapter = (this as BaseListActivity).adapter as? ListAdapter ?: return
        // Skips before the first load, while a page is loading and once all is loaded, so repeated
        // scroll events at the end ask for one page.
        if (!adapter.isLoaded() || adapter.isLoading() || adapter.isAllLoaded) return
        // onError also receives null when the page loads without error.
        adapter.loadNextPage { _, error -> (this as EntityHost).onError(error) }
    }

    /** Drops the list data so that the next refresh loads it again. */
    fun refresh() {
        val host = this as BaseListActivity
        (host.adapter as? Entity)?.invalidate()
        // Dropped so an old scroll position is not put back over the reloaded rows.
        host.listState = null
    }

    /** The layout's `container_list_header`, taken out of it to become the list's first row. */
    fun createHeaderView(rv: IRecyclerView, violin: ViewHost): View? {
        // A missing root or header gives null; the header is taken out of its parent below because
        // a view that has a parent cannot be added to the list.
        val header = violin.rootView?.findViewById<View>(R.id.container_list_header) ?: return null
        (header.parent as? ViewGroup)?.removeView(header)
        return header
    }

    fun createItemView(rv: IRecyclerView, violin: ViewHost): View? = null

    fun checkEmpty(): Boolean {
        val adapter = (this as BaseListActivity).adapter
        // A missing adapter counts as empty, and count leaves out header rows, so a list showing
        // only its header is empty.
        return adapter == null || adapter.count() == 0
    }

    fun saveListState(outState: Bundle) {
        // The live position wins; a state restored but not yet applied is saved again, so a second
        // recreation before data arrives keeps it.
        val state = (this as BaseListActivity).recyclerView?.layoutManager?.onSaveInstanceState() ?: listState
        if (state != null) outState.putParcelable(LIST_STATE, state)
    }

    fun restoreListState(b: Bundle) {
        (this as BaseListActivity).listState = b.getParcelable(LIST_STATE)
    }

    /** Finds the list, empty and loading views and pages the list when it is scrolled to its end. */
    fun bindViews(view: View?, savedState: Bundle?) {
        val host = this as BaseListActivity
        val root = view ?: return
        // listViewId must name an IRecyclerView inside view.
        val recyclerView = root.findViewById<View>(listViewId) as IRecyclerView
        host.recyclerView = recyclerView
        host.emptyView = emptyViewId?.let { root.findViewById<View>(it) }
        loadingViewId?.let { host.loadingView = root.findViewById<View>(it) }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls that reach the bottom load a page: dy > 0 and no room left
                // below. Scrolling up at the end asks for nothing.
                if (dy > 0 && !rv.canScrollVertically(1)) loadMore()
            }
        })
    }

    /** Hides the loading view; the empty view shows after an error or when the list is empty. */
    fun handleError(ex: Throwable?) {
        val host = this as BaseListActivity
        // The loading view is touched only while the host is ready.
        if (host.isViolinReady()) host.loadingView?.visibility = View.GONE
        // An error shows the empty view even when rows are already there.
        host.emptyView?.visibility = if (ex != null || isListEmpty) View.VISIBLE else View.GONE
    }

    /**
     * Attaches the layout manager and, once it has data, the adapter; starts loading an adapter
     * that is an Entity and not loaded. A screen marked for refresh drops its data first.
     */
    fun prepareRefresh() {
        val host = this as BaseListActivity
        // Nothing happens until bindViews has set the list and the host has an adapter.
        val recyclerView = host.recyclerView ?: return
        val adapter = host.adapter ?: return
        val attacher = host.itemListener
        if (recyclerView.layoutManager == null) {
            // itemListener's attach takes over setting up the list; otherwise a vertical
            // LinearLayoutManager is used.
            if (attacher != null) attacher.attach(recyclerView)
            else recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        }
        // Consumes the screen's mark, so refresh runs once per mark, before the loaded check
        // below.
        if (AppGlobals.App.shouldRefresh(host.screenName)) refresh()
        val entity = adapter as? Entity
        if (entity == null || entity.isLoaded()) {
            // Adapters that are not entities, or are already loaded, are shown at once; the
            // identity check skips one already attached.
            if (recyclerView.adapter !== adapter) showAdapter()
            return
        }
        // A load already running will show the adapter when it completes.
        if (entity.isLoading()) return
        host.addEntity(entity)
        // On success the adapter is shown; onError is called either way, with null on success.
        entity.load { _, error ->
            if (error == null) showAdapter()
            (this as EntityHost).onError(error)
        }
    }

    private fun showAdapter() {
        val host = this as BaseListActivity
        val adapter = host.adapter ?: return
        val recyclerView = host.recyclerView ?: return
        val attacher = host.itemListener
        // The header is made once per adapter and kept in it.
        if (adapter is ListAdapter && adapter.headerView == null) adapter.headerView = createHeaderView(recyclerView, host)
        if (attacher != null) {
            // Reattached when bindViews has put a different list in place since the last attach.
            if (attacher.listView !== recyclerView) attacher.attach(recyclerView)
            attacher.onAdapterReady(adapter)
        } else if (recyclerView.adapter !== adapter) {
            recyclerView.adapter = adapter
        }
        // Applied once and then cleared, so later refreshes don't jump back to it.
        host.listState?.let {
            recyclerView.layoutManager?.onRestoreInstanceState(it)
            host.listState = null
        }
    }
}

/**
 * Bundle key shared by saveListState and restoreListState.
 */
private const val LIST_STATE = "violin_list_state"
