/*
 * Lists entries from the "discovery" API request in two titled sections and binds a button that
 * navigates to HMCCreateActivity. On the first refresh it sets up the new-item handler, an adapter
 * fed by DiscoveryLoader, and a linear layout attacher. When data arrives, the adapter sets count
 * and places the second section header at that position. getItemViewType compares positions
 * against the same count to choose between two row view types. count is saved to and restored from
 * the state bundle.
 */
package ai.hera.helpmechoose

import ai.hera.api.HeraApiService
import ai.hera.client.R
import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.ViewGroup
import ds.violin.v1.activity.BaseListActivity
import ds.violin.v1.activity.host.RecyclerAttacher
import ds.violin.v1.activity.host.ViewHost
import ds.violin.v1.binding.ActionHandler
import ds.violin.v1.binding.RecyclerViewHolder
import ds.violin.v1.binding.spec.Navigation
import ds.violin.v1.binding.spec.Screens
import ds.violin.v1.loader.AsyncLoader
import ds.violin.v1.http.Task
import ds.violin.v1.model.entity.Entity
import ds.violin.v1.model.record.Record
import ds.violin.v1.widget.ListAdapter
import org.json.simple.JSONArray
import org.json.simple.JSONObject
import java.io.Serializable
import ds.violin.v1.model.modeling.ValueBinding
import ds.violin.v1.ui.binding.Screens.BindOptions

/**
 * Shows help me choose entries, split into two sections.
 */
class HelpMeChooseListFragment : BaseListActivity() {
    companion object {
        /**
         * Row view types, and any other type falls through to the section header holder.
         */
        const val TYPE_ITEM = 100
        const val TYPE_ITEM_ALT = 200
    }

    override val layoutId: Int? = R.layout.hmc_fragment
    override val listViewId = R.id.lv_list
    override var screenName = "hmc_fragment"

    /**
     * Position where the second section starts; it is written in onLoaded, read by getItemViewType
     * and persisted with the state.
     */
    var count = 0

    private var newButtonHandler: NewItemHandler? = null

    override fun saveViolinState(outState: Bundle) {
        super.saveViolinState(outState)
        outState.putSerializable("myhmc_count", count)
    }

    override fun restoreViolinState(savedInstanceState: Bundle) {
        super.restoreViolinState(savedInstanceState)
        // Expects the Int stored by saveViolinState under the same key.
        count = savedInstanceState.getSerializable("myhmc_count") as Int
    }

    override fun onRefresh() {
        if (!isInitialized) {
            // The apply block calls openCreateScreen straight away, so the button click is bound
            // while the screen initializes.
            newButtonHandler = NewItemHandler().apply {
                openCreateScreen(null)
            }
            // An existing adapter is kept, and a new one is created only when none is set.
            if (adapter == null) {
                adapter = HelpMeChooseAdapter(this)
            }
            val layoutManager = LinearLayoutManager(violinActivity as Activity)
            itemListener = RecyclerAttacher(layoutManager)
        }
        super.onRefresh()
    }

    inner class NewItemHandler : ActionHandler(violinActivity as ViewHost, rootView!!) {
        /**
         * Forwards any handled item to openCreateScreen, cast to a nullable Record.
         */
        override fun handleItem(item: Any?) = openCreateScreen(item as Record<*, *>?)

        fun openCreateScreen(who: Record<*, *>?) {
            bindCurrent(Navigation(HMCCreateActivity::class.java), R.id.btn_new, spec = BindOptions.ON_CLICK)
        }
    }

    inner class HelpMeChooseAdapter(on: ViewHost,
                                         dataLoader: DiscoveryLoader = DiscoveryLoader()
    ) : ListAdapter(on, dataLoader) {
        override fun onLoaded(data: Any?, error: Throwable?, callback: (Entity?, Throwable?) -> Unit) {
            // With count set to 5, positions 0 to 4 get TYPE_ITEM and position 5 onward get
            // TYPE_ITEM_ALT, and the second header also sits at 5.
            count = 5
            // linkedMapOf keeps insertion order, so the first title at position 0 comes before the
            // second title at count.
            setSections(linkedMapOf<Int, Any?>(
                    0 to getString(R.string.helpmechoose_title_me),
                    count to getString(R.string.helpmechoose_title_you)
            ))
            // Sections are set before the base handling, so they are in place when the loaded data
            // is passed on.
            super.onLoaded(data, error, callback)
        }

        override fun getItemViewType(position: Int, section: Int) = when {
            position < count -> TYPE_ITEM
            else -> TYPE_ITEM_ALT
        }

        /**
         * Unknown view types are rendered as section headers.
         */
        override fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder = when (viewType) {
            TYPE_ITEM -> ItemViewHolder(host, parent)
            TYPE_ITEM_ALT -> RowViewHolder(host, parent)
            else -> SectionHeaderViewHolder(host, parent)
        }
    }

    /**
     * Used to retrieve discovery data.
     */
    inner class DiscoveryLoader : AsyncLoader() {
        /**
         * Held so that interrupt can cancel the request that is in flight.
         */
        private var task: Task? = null

        override fun load(callback: (Any?, Throwable?) -> Unit) {
            // Requests "discovery" with no parameters and expects the discovery
            // array.
            task = HeraApiService().request("discovery", null).apply {
                execute { r, e ->
                    if (e != null) {
                        callback(null, e)
                    } else {
                        try {
                            // A null response or a body that is not a JSONArray throws here and is
                            // reported to the callback as an error instead of data.
                            callback(r!!.body as JSONArray, null)
                        } catch (e: Throwable) {
                            callback(null, e)
                        }
                    }
                }
            }
        }

        override fun interrupt() {
            // Cancels the network task before the base loader's own interrupt.
            task?.interrupt()
            super.interrupt()
        }
    }

    /**
     * Binds exactly like ItemViewHolder with the same layout, so the two differ only in the view
     * type that selects them.
     */
    inner class RowViewHolder(on: ViewHost, parent: ViewGroup, layoutId: Int = R.layout.hmc_row) :
            RecyclerViewHolder(on, parent, layoutId) {

        override fun bind(model: ValueBinding<*, *>, position: Int, section: Int) {
            bindCurrent(spec = BindOptions.TEXT, targetId = R.id.tv_name, o = model["name"])
            bindCurrent(spec = BindOptions.IMAGE, targetId = R.id.iv_icon, o = ".")
            // Clicking passes the row model as a Serializable to HMCEntryActivity, and the cast
            // throws if the model is not Serializable.
            bindCurrent(spec = BindOptions.ON_CLICK, targetId = 0,
                    o = Navigation(HMCEntryActivity::class.java, model as Serializable)
            )
        }
    }

    inner class ItemViewHolder(on: ViewHost, parent: ViewGroup, layoutId: Int = R.layout.hmc_row) :
            RecyclerViewHolder(on, parent, layoutId) {

        override fun bind(model: ValueBinding<*, *>, position: Int, section: Int) {
            bindCurrent(spec = BindOptions.TEXT, targetId = R.id.tv_name, o = model["name"])
            bindCurrent(spec = BindOptions.IMAGE, targetId = R.id.iv_icon, o = ".")
            bindCurrent(spec = BindOptions.ON_CLICK, targetId = 0,
                    o = Navigation(HMCEntryActivity::class.java, model as Serializable)
            )
        }
    }

    inner class SectionHeaderViewHolder(on: ViewHost, parent: ViewGroup, layoutId: Int = R.layout.hmc_section_header) :
            RecyclerViewHolder(on, parent, layoutId) {

        override fun bind(model: ValueBinding<*, *>, position: Int, section: Int) {
            // Header rows read only the "label" key of their model.
            bindCurrent(spec = BindOptions.TEXT, targetId = R.id.tv_label, o = model["label"])
        }
    }
}
