package ai.hera.discovery

import ai.hera.client.R
import ds.violin.v1.widget.JSONArrayAdapterEntity
import ds.violin.v1.f.a.c_2
import org.json.simple.JSONArray
import android.support.v7.widget.LinearLayoutManager
import android.view.ViewGroup
import android.app.Activity

open class SuggestionsFragment : ds.violin.v1.widget.a_2() {

    /**
     * Must be assigned before a search is forwarded, or the lateinit access throws.
     */
    lateinit var owner: DiscoveryFragment

    private val suggestionsViewId: Int
        get() {
            return R.id.lv_suggestions
        }

    /**
     * The second flag is ignored. Every search goes straight to the owner.
     */
    override fun a(searchText: String, z: Boolean) {
        owner.search(searchText)
    }

    override fun f_(): Int {
        return suggestionsViewId
    }

    override fun g() {
        // Adapter and layout manager are created only on the first call, so later calls keep the
        // existing list.
        if (this.D() == null) {
            val that = this
            this@SuggestionsFragment.a(this@SuggestionsFragment.SuggestionsAdapter(that))
            // aa() must return an Activity here, or the cast throws.
            val context = that.aa() as Activity

            val layoutManager = LinearLayoutManager(context)
            this@SuggestionsFragment.a(ds.violin.v1.a.a.j(layoutManager))
        }
        super.g()
        this.k().setHint(R.string.search_for_service)
    }


    inner class SuggestionsAdapter(on: ds.violin.v1.a.a.i, dataLoader: SuggestionsFragment.SuggestionLoader = SuggestionLoader()) :
            JSONArrayAdapterEntity(on, dataLoader) {
        override fun a(parent: ViewGroup, viewType: Int): ds.violin.v1.f.a_2 {
            return SuggestionViewHolder(F_(), parent)
        }
    }

    inner class SuggestionLoader : ds.violin.v1.b.a_2() {
        override fun a(completion: (Any?, Throwable?) -> Unit) {
            // Always completes with an empty array, so the list starts with no rows.
            completion(JSONArray(), null)
        }
    }

    inner class SuggestionViewHolder(on: ds.violin.v1.a.a.i, parent: ViewGroup, layoutRes: Int = R.layout.search_action_view_suggestion_row) :
            ds.violin.v1.f.a_2(on, parent, layoutRes) {
        override fun a(model: ds.violin.v1.d.b.i<*, *>, position: Int, viewType: Int) {
            // Each row shows only the model's "key" value.
            this.a(model.b("key"), R.id.tv_suggestion, c_2.n.b())
        }
    }


}
