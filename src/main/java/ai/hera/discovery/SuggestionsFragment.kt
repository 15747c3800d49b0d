/*
 * Runs a search list whose text is forwarded to the owning DiscoveryFragment. On the first refresh
 * it creates a suggestions adapter and a vertical layout manager. The adapter's loader always
 * returns an empty array, so loading produces no rows. Each row shows its model's "key" as text.
 */
package ai.hera.discovery

import ai.hera.client.R
import ds.violin.v1.activity.core.RecyclerAttacher
import ds.violin.v1.app.violin.ViewHost
import ds.violin.v1.data.AsyncLoader
import ds.violin.v1.model.modeling.ValueBinding
import ds.violin.v1.view.RecyclerViewHolder
import ds.violin.v1.widget.JSONArrayAdapterEntity
import ds.violin.v1.ui.binding.Screens.BindOptions
import org.json.simple.JSONArray
import android.support.v7.widget.LinearLayoutManager
import android.view.ViewGroup
import android.app.Activity

open class SuggestionsFragment : ds.violin.v1.widget.SearchListFragment() {

    /**
     * Must be assigned before any search; reading it while unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var owner: DiscoveryFragment

    private val suggestionsViewId: Int
        get() {
            return R.id.lv_suggestions
        }

    override fun onSearch(searchText: String, submitted: Boolean) {
        // The submitted flag is not used, so both cases make the same call.
        owner.search(searchText)
    }

    override val listViewId: Int get() {
        return suggestionsViewId
    }

    override fun onRefresh() {
        // The adapter and item listener are created only once, while the adapter is still null;
        // later refreshes reuse them.
        if (this.adapter == null) {
            val that = this
            this@SuggestionsFragment.adapter = this@SuggestionsFragment.SuggestionsAdapter(that)
            // violinActivity must be an Activity here, or the cast throws.
            val context = that.violinActivity as Activity

            val layoutManager = LinearLayoutManager(context)
            this@SuggestionsFragment.itemListener = RecyclerAttacher(layoutManager)
        }
        super.onRefresh()
        // The hint is set again after every refresh, once the parent refresh has finished.
        this.searchField.setHint(R.string.search_for_service)
    }


    inner class SuggestionsAdapter(on: ViewHost, dataLoader: SuggestionsFragment.SuggestionLoader = SuggestionLoader()) :
            JSONArrayAdapterEntity(on, dataLoader) {
        override fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
            return SuggestionViewHolder(host, parent)
        }
    }

    inner class SuggestionLoader : AsyncLoader() {
        override fun load(completion: (Any?, Throwable?) -> Unit) {
            // Completes at once with an empty JSONArray and no error.
            completion(JSONArray(), null)
        }
    }

    inner class SuggestionViewHolder(on: ViewHost, parent: ViewGroup, layoutRes: Int = R.layout.search_action_view_suggestion_row) :
            RecyclerViewHolder(on, parent, layoutRes) {
        override fun bind(model: ValueBinding<*, *>, position: Int, viewType: Int) {
            this.bindCurrent(model["key"], R.id.tv_suggestion, BindOptions.TEXT)
        }
    }


}
