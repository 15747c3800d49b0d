/*
 * Shows the user's favourite providers as a list, reusing the provider list screen, and fetches
 * them from the "interested" API endpoint. On the first refresh it binds the empty-state text and
 * the button that goes to discovery. It also sends an analytics event, tints the loading spinner,
 * and creates the adapter and layout manager. The adapter's loader runs an HTTP task and passes
 * back the body as a JSONArray. Clearing a favourite removes that row right away and shows the
 * empty view once the list is empty.
 */
package ai.hera.personal

import ai.hera.TheApp
import ai.hera.api.ApiService
import ai.hera.api.HeraApiService
import ai.hera.client.R
import ai.hera.discovery.DiscoveryActivity
import ai.hera.discovery.ProviderListFragment
import android.content.Context
import android.graphics.PorterDuff
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.google.android.gms.analytics.HitBuilders
import ds.violin.v1.app.activity.RecyclerAttacher
import ds.violin.v1.app.activity.ViewHost
import ds.violin.v1.data.AsyncLoader
import ds.violin.v1.http.Task
import ds.violin.v1.view.RecyclerViewHolder
import ds.violin.v1.view.binding.Navigation
import ds.violin.v1.view.binding.Screens
import ds.violin.v1.ui.binding.Screens.BindOptions
import ds.violin.v1.widget.ListAdapter
import org.json.simple.JSONArray

class InterestedFragment : ProviderListFragment() {

    override var screenName = "interested_fragment"

    override val emptyViewId: Int? = R.id.container_list_empty

    override val layoutId: Int? = R.layout.personal_interested_fragment

    /**
     * After the base class records the change, the row is removed locally. The rows after it are
     * then rebound, because their positions have shifted. For example, with 5 rows, removing
     * position 2 leaves 4, so positions 2 and 3 are refreshed.
     */
    override fun setFavorite(position: Int, id: String, favorite: Boolean) {
        super.setFavorite(position, id, favorite)
        (adapter as InterestedAdapter).removeRange(position, 1)
        adapter?.notifyItemRemoved(position)
        adapter?.notifyItemRangeChanged(position, adapter!!.count() - position)
        if (adapter?.count() == 0) emptyView?.visibility = View.VISIBLE
    }

    override fun onRefresh() {
        // The one-time setup runs only before the screen is initialized. The base refresh below
        // runs on every call.
        if (!isInitialized) {
            bindCurrent(getString(R.string.no_favorites), R.id.list_empty, BindOptions.TEXT)
            TheApp.tracker.send(HitBuilders.EventBuilder().setCategory("android").setAction("interests_open").build())
            val progressBar = findViewById(R.id.loading_progress_bar) as ProgressBar
            val indeterminateDrawable = progressBar.indeterminateDrawable
            indeterminateDrawable.setColorFilter(ContextCompat.getColor(violinActivity as Context, R.color.primary), PorterDuff.Mode.SRC_IN)
            bindCurrent(Navigation(DiscoveryActivity::class.java), R.id.btn_navigate_to_discovery, BindOptions.NAVIGATE)

            // Keeps an existing adapter, so repeated refreshes reuse it and do not replace its
            // data source.
            if (adapter == null) {
                adapter = InterestedAdapter(this)
                itemListener = RecyclerAttacher(LinearLayoutManager(violinActivity as Context))
            }
        }
        super.onRefresh()
    }

    inner class InterestedAdapter(on: ViewHost, dataLoader: InterestedDataLoader = InterestedDataLoader()): ListAdapter(on, dataLoader) {

        override fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
            return ProviderViewHolder(this@InterestedFragment, parent)
        }
    }

    inner class InterestedDataLoader : AsyncLoader() {

        /**
         * Held so that interrupt() can cancel the request while it is in flight.
         */
        private var task: Task? = null

        override fun load(completion: (Any?, Throwable?) -> Unit) {
            task = HeraApiService().request("interested", null)
            task!!.execute { result, error ->
                if (error != null) {
                    completion(null, error)
                } else {
                    try {
                        // A null result or a body that is not a JSONArray throws here. That
                        // exception is passed to the completion as the error.
                        completion(result!!.body as JSONArray, null)
                    } catch (e: Throwable) {
                        completion(null, e)
                    }
                }
            }
        }

        override fun interrupt() {
            // Stops the network task first, then lets the base loader run its own interrupt
            // handling.
            task?.interrupt()
            super.interrupt()
        }
    }
}
