/*
 * Keeps one layout manager on whichever list view was attached last and puts each loaded adapter
 * on that view. attach has to run first, because onAdapterReady only acts on a view that was
 * already passed to attach.
 */
package ds.violin.v1.activity.core

import android.support.v7.widget.RecyclerView
import android.view.View
import ds.violin.v1.activity.api.RecyclerAdapter
import ds.violin.v1.app.violin.ViewHost
import ds.violin.v1.widget.IRecyclerView

/** Puts a list host's layout manager and, once it has data, its adapter on the list view. */
open class RecyclerAttacher(val layoutManager: RecyclerView.LayoutManager) {

    /** The list view it is attached to (named apart from the hosts' own recyclerView). */
    var listView: IRecyclerView? = null
        private set

    open fun attach(recyclerView: IRecyclerView) {
        val previous = listView
        // a layout manager serves one view: a view recreated with the fragment takes it over
        if (previous != null && previous !== recyclerView && previous.layoutManager === layoutManager)
            previous.layoutManager = null
        if (recyclerView.layoutManager !== layoutManager) recyclerView.layoutManager = layoutManager
        listView = recyclerView
    }

    /** Called after each successful load of the adapter. */
    open fun onAdapterReady(adapter: RecyclerAdapter) {
        val view = listView ?: return
        // The identity check skips setting an adapter the view already shows.
        if (view.adapter !== adapter) view.adapter = adapter
    }

    open fun handleView(item: Any?, view: View, position: Int, on: ViewHost): Any? = null
}
