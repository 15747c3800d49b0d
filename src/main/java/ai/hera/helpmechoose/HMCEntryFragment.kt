/*
 * A list screen that shows provider rows followed by comment rows under a pie chart. On the first
 * refresh it creates HMCEntryAdapter, whose DataLoader fetches "discovery". When loading finishes,
 * the adapter sets providerCount and one section, and getItemViewType splits positions by that
 * count. updateChart redraws the chart from providerCount on that first refresh and whenever
 * onError gets a null error. providerCount is saved to and restored from the Bundle. A value
 * passed to wrapState sets selectedProvider, which the done menu item hands to HMCCreateActivity.
 */
package ai.hera.helpmechoose

import ai.hera.api.ApiService
import ai.hera.chart.PieChart
import ai.hera.client.R
import ai.hera.comment.CommentViewHolder
import ai.hera.comment.CommentsTitleItem
import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import ds.violin.v1.app.violin.ViewHost
import org.json.simple.JSONArray
import org.json.simple.JSONObject
import java.io.Serializable
import ai.hera.api.HeraApiService
import ds.violin.v1.activity.core.RecyclerAttacher
import ds.violin.v1.data.AsyncLoader
import ds.violin.v1.http.Task
import ds.violin.v1.model.entity.Entity
import ds.violin.v1.model.modeling.JsonValueBinding
import ds.violin.v1.model.modeling.ValueBinding
import ds.violin.v1.ui.binding.Screens.BindOptions
import ds.violin.v1.view.RecyclerViewHolder
import ds.violin.v1.widget.ListAdapter

class HMCEntryFragment : ds.violin.v1.activity.BaseListActivity() {

    companion object {
        /**
         * getItemViewType returns only these two values; any other type that reaches
         * createItemViewHolder gets the comments title item.
         */
        const val VIEW_TYPE_PROVIDER = 100
        const val VIEW_TYPE_ADD = 200
    }

    // UI fields
    var providerCount = 0
    /**
     * Assigned in onViewCreated; calling updateChart before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var chartView: PieChart
    /**
     * Set only by wrapState; passed as-is, even when null, to HMCCreateActivity from the menu.
     */
    private var selectedProvider: JsonValueBinding? = null

    private var fragmentTag: String = "hmc_entry_fragment"
    override val layoutId: Int? = R.layout.hmc_entry_fragment
    private val listId = R.id.lv_providers_comments

    init {
        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called, so the done item never appears.
        setHasOptionsMenu(true)
    }

    override var screenName: String get() = fragmentTag

    set(value) {
        fragmentTag = value
    }


    override val listViewId: Int get() = listId

    private fun updateChart() {
        // Clears the old slices so each call draws from scratch. For example, a loaded adapter
        // with providerCount 5 gives five red slices of random size in [0, 1), and start runs only
        // after they are added.
        chartView.reset()
        (adapter as HMCEntryAdapter).apply {
            // one red slice of random size per provider, a single grey slice otherwise
            if (isLoaded())
                repeat(providerCount) { chartView.addPie(Math.random().toFloat(), -0x10000) }
            else
                chartView.addPie(100f, -0x777778)
        }
        chartView.start()
    }

    /**
     * Only JsonValueBinding values replace the selection; others keep the previous one. Every value still
     * goes to super.
     */
    override fun wrapState(serializable: Serializable?): Serializable? {
        if (serializable is JsonValueBinding)
            selectedProvider = serializable
        return super.wrapState(serializable)
    }

    override fun saveViolinState(outState: Bundle) {
        super.saveViolinState(outState)
        // Must use the same key as restoreViolinState, which casts it back to Int and throws if it is absent.
        outState.putSerializable("provider_count", providerCount)
    }

    override fun onError(error: Throwable?) {
        // A null error is treated as the success path: the chart is redrawn from the current
        // providerCount before super handles it.
        if (error == null)
            updateChart()
        super.onError(error)
    }

    override fun restoreViolinState(savedInstanceState: Bundle) {
        super.restoreViolinState(savedInstanceState)
        providerCount = savedInstanceState.getSerializable("provider_count") as Int
    }

    override fun onRefresh() {
        // The setup runs only before initialization: it keeps an existing adapter and draws the
        // chart, in grey if the adapter is not loaded yet. super.onRefresh runs every time.
        if (!isInitialized) {
            if (adapter == null)
                adapter = HMCEntryAdapter(this)
            // Throws ClassCastException if violinActivity is not an Activity.
            itemListener = RecyclerAttacher(LinearLayoutManager(violinActivity as Activity))
            updateChart()
        }
        super.onRefresh()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        // The drawable resource id doubles as the item id, and onOptionsItemSelected matches that
        // same value, so both places must change together.
        menu!!.add(0, R.drawable.ic_action_done, 1, R.string.search_error)
    }

    /**
     * item!! throws on a null item instead of falling through to super.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean =
        if (item!!.itemId == R.drawable.ic_action_done) {
            // selectedProvider is null until a JsonValueBinding value arrives.
            violinActivity.openActivity(HMCCreateActivity::class.java, selectedProvider)
            true
        } else
            super.onOptionsItemSelected(item)

    override fun onViewCreated(view: View?, bundle: Bundle?) {
        // Set before super.onViewCreated, so the chart exists before the base setup runs.
        chartView = findViewById(R.id.chart) as PieChart
        super.onViewCreated(view, bundle)
    }


    // Inner classes

    inner class HMCEntryAdapter(on: ViewHost, dataLoader: DataLoader = HMCEntryFragment.DataLoader()) :
        ListAdapter(on, dataLoader) {

        override fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder =
            when(viewType) {
                VIEW_TYPE_PROVIDER -> ProviderVoteRow(host, parent, R.layout.hmc_provider_vote_row)
                VIEW_TYPE_ADD -> CommentViewHolder(host, parent)
                else -> object : CommentsTitleItem(host, parent, R.layout.comments_title) {
                    override fun bind(model: ValueBinding<*, *>, position: Int, section: Int) {
                        super.bind(model, position, section)
                        bindCurrent(true, R.id.separator, BindOptions.VISIBILITY)
                    }
                }
            }

        /**
         * The section is ignored. With providerCount 5, positions 0 to 4 are provider rows and
         * position 5 onward are comment rows.
         */
        override fun getItemViewType(position: Int, section: Int): Int =
            if (position < providerCount)
                VIEW_TYPE_PROVIDER
            else
                VIEW_TYPE_ADD

        override fun onLoaded(
            o: Any?,
            e: Throwable?,
            completion: (Entity?, Throwable?) -> Unit
        ) {
            // Set before super.onLoaded so view types see it. The count is 5 whatever o holds, and the
            // map gets the single entry 5 to "".
            providerCount = 5
            setSections(linkedMapOf<Int, Any?>(providerCount to ""))
            super.onLoaded(o, e, completion)
        }
    }

    /**
     * The default loader for HMCEntryAdapter; the key "hmc_entry" is passed to AsyncLoader.
     */
    class DataLoader : AsyncLoader("hmc_entry"){

        /**
         * Holds the latest request so interrupt can cancel it; each load replaces it.
         */
        private var pendingRequest: Task? = null

        /**
         * completion runs once per response, with either the discovery array or an error. A null
         * response or a different shape throws inside try and is reported as an error.
         */
        override fun load(completion: (result: Any?, error: Throwable?) -> Unit) {
            pendingRequest = HeraApiService().request("discovery", null)
            pendingRequest!!.execute { response, error ->
                if (error != null)
                    completion(null, error)
                else
                    try {
                        // The value read back is response.body itself, so the cast below acts on
                        // the body unchanged; a null response throws here.
                        val responseBody = mapOf("value" to response!!.body)
                        val value = responseBody["value"] as JSONArray
                        completion(value, null)
                    } catch (t: Throwable) {
                        completion(null, t)
                    }
            }
        }

        override fun interrupt() {
            // The safe call does nothing if load never ran; the request is cancelled before the
            // base loader's own interrupt.
            pendingRequest?.interrupt()
            super.interrupt()
        }

    }

}
