/*
 * Shows a list of service providers whose rows carry name, avatar, today's hours, rating, category
 * and a favorite toggle, and sends favorite toggles to the server one at a time. setFavorite
 * stores a toggle in the favorites entity keyed by provider id, flips the row's "interested" flag
 * at once, and calls onRefresh when no send is running. onRefresh loads the "toggle_favorite"
 * entity through FavoriteLoader, which takes one queued entry out and sends it. On success the
 * completion calls onRefresh again while entries remain; on error the loader puts the row back and
 * the error is shown. Queue changes and checks are made while holding the companion lock.
 */
package ai.hera.discovery

import ai.hera.DisplayUtils
import ai.hera.ErrorHandler
import ai.hera.TheApp
import ai.hera.api.HeraApiService
import ai.hera.client.R
import ai.hera.personal.InterestedActivity
import ai.hera.service.ServiceProviderActivity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.analytics.HitBuilders
import ds.violin.v1.app.violin.ViewHost
import ds.violin.v1.data.AsyncLoader
import ds.violin.v1.http.Task
import ds.violin.v1.model.JSONEntity
import ds.violin.v1.model.entity.Entity
import ds.violin.v1.model.modeling.ValueBinding
import ds.violin.v1.view.RecyclerViewHolder
import ds.violin.v1.ui.binding.Screens
import ds.violin.v1.ui.binding.Screens.BindOptions
import ds.violin.v1.widget.ListAdapter
import ds.violin.v1.widget.JSONArrayAdapterEntity
import org.json.simple.JSONArray
import org.json.simple.JSONObject
import java.io.Serializable

abstract class ProviderListFragment : ds.violin.v1.activity.BaseListActivity(), Screens {
    companion object {
        val getLock: Any
            get() = LOCK

        /**
         * The lock lives in the companion, so all instances of every subclass share one lock
         * object.
         */
        private val LOCK = Any()
    }
    private var loadingVisible: Boolean = false
    private var emptyVisible: Boolean = false
    override val listViewId: Int
        get() = R.id.lv_list
    /**
     * Keys are provider ids; each value holds position, serviceProviderId and active. The same
     * entity is handed to loadEntity as the "toggle_favorite" entity.
     */
    private val favorites: JSONEntity = JSONEntity(FavoriteLoader())

    init {
        setHasOptionsMenu(true)
    }

    /**
     * Queues a favorite toggle for the provider [id] and updates the row at [position].
     *
     * The queued toggles are only accessed while holding [getLock].
     */
    open fun setFavorite(position: Int, serviceId: String, action: Boolean) { val id = serviceId; val active = action
        val activity = this
        // The queue is also read by FavoriteLoader and by the completion in onRefresh(). Taking the same
        // lock keeps queuing and the check that follows from interleaving with a request that is
        // finishing.
        synchronized(getLock) {
            // put replaces an entry for the same provider that has not been sent yet, so tapping
            // on and then off before a send leaves one entry with active=false.
            favorites.put(id, JSONObject())
            (favorites[id] as JSONObject)["position"] = position
            (favorites[id] as JSONObject)["serviceProviderId"] = id
            (favorites[id] as JSONObject)["active"] = active
            // While a send is running, the new entry is not started here; the success completion
            // in onRefresh finds it still queued and sends it next.
            if (!activity.favoriteQueue().isLoading()){
                removeEntityById("toggle_favorite")
                activity.onRefresh()
            }
        }
        // The row is changed before the server answers; FavoriteLoader reverts it if the request
        // fails. The position is read from the adapter as it is now.
        val data: JSONObject = ((activity.adapter as ListAdapter).getItem(position) as JSONObject)["data"] as JSONObject
        data["interested"] = active
        activity.adapter!!.notifyItemChanged(position)
    }
    override fun canLoadMore(): Boolean {
        return loadingVisible
    }
    override fun canRefresh(): Boolean {
        return emptyVisible
    }
    override fun onRefresh() {
        val activity = this
        activity.loadEntity("toggle_favorite", activity.favoriteQueue()) { entity: Entity, e: Throwable? ->
            if (e != null) {
                val context = activity.context
                if (context != null) {
                    // The error is shown only while a context is available; otherwise it is
                    // dropped.
                    ErrorHandler.showError(context, e, activity.screenName, activity.favoriteQueue())
                }
            } else {
                synchronized(getLock) {
                    // After a successful send, onRefresh() runs again while entries remain, so queued
                    // toggles go out one after another. After a failure, onRefresh() is not re-run from
                    // here.
                    if (!activity.favoriteQueue().toJsonObject().isEmpty()) {
                        activity.removeEntityById("toggle_favorite")
                        activity.onRefresh()
                    }
                }
            }
        }
        // The list's own refresh runs after the favorite load has been set up.
        super.onRefresh()
    }
    override val emptyViewId: Int? get() {
        return R.id.list_empty
    }
    override val loadingViewId: Int? get() {
        return R.id.loading
    }
    fun favoriteQueue(): JSONEntity {
        return favorites
    }

    /**
     * Sends the first queued favorite toggle.
     */
    inner class FavoriteLoader : AsyncLoader("toggle_favorite") {
        private var request: Task? = null
        /**
         * The entry is removed from the queue under the lock before the network call, so a tap
         * during the send adds a new entry rather than changing the one in flight.
         */
        override fun load(completion: (Any?, Throwable?) -> Unit) {
            var item: JSONObject? = null
            synchronized(getLock){
                // org.json.simple.JSONObject is a HashMap, so this key follows hash order, not the
                // order of the taps.
                val key = favoriteQueue().toJsonObject().keys.firstOrNull() as String?
                when {
                    key == null -> {
                        // An empty queue completes at once with the empty object and makes no
                        // request.
                        completion(favoriteQueue().toJsonObject(), null)
                        return
                    }
                    else -> item = favoriteQueue().remove(key) as JSONObject
                }
            }
            // The request is built and run outside the lock, so taps are not blocked while the
            // network call is in progress.
            request = HeraApiService().request("toggle_favorite", item!!)
            request!!.execute { response, err ->
                if (err!=null){
                    // The row goes back to the state the server still has, if it is still at its position.
                    val row = (adapter as ListAdapter).values.getOrNull(item!!["position"] as Int) as JSONObject?
                    if (row != null && row["_id"] == item!!["serviceProviderId"]) {
                        (row["data"] as JSONObject)["interested"] = !(item!!["active"] as Boolean)
                        adapter!!.notifyItemChanged(item!!["position"] as Int)
                    }
                    // A null result with the error makes the onRefresh completion show the error,
                    // and the remaining queue is not sent from there.
                    completion(null, err)
                }else{
                    synchronized(getLock) {
                        // The remaining queue is passed as the result; the onRefresh completion
                        // checks whether it is empty to decide whether to send the next entry.
                        completion(favoriteQueue().toJsonObject(), err)
                    }
                }
            }
        }
    }
    inner class ProviderViewHolder(on: ViewHost, parent: ViewGroup, layoutRes: Int = R.layout.discovery_provider_row) : RecyclerViewHolder(on, parent, layoutRes) {
        /**
         * Always sends one "details_open" event with the position as value and label, plus a
         * second event when the provider has dynamic prices.
         */
        fun trackDetailsOpen(position: Int, dynamicPrice: Boolean) {
            TheApp.tracker.send(
            HitBuilders.EventBuilder()
                    .setCategory("android")
                    .setAction("details_open")
                    .setValue(position.toLong())
                    .setLabel(position.toString())
                    .build())
            if (dynamicPrice) {
                TheApp.tracker.send(
                HitBuilders.EventBuilder()
                        .setCategory("android")
                        .setAction("details_with_dynamic_price_open")
                        .build())
            }
        }
        override fun bind(model: ValueBinding<*, *>, position: Int, viewType: Int) {
            val data: JSONObject = model["data"] as JSONObject
            // The row position is written into the model's data object itself, so it stays there
            // after binding.
            data.put("pos", position)
            bindCurrent(data["name"], R.id.tv_name, BindOptions.TEXT)
            bindCurrent(data["avatar"], R.id.iv_image, BindOptions.IMAGE)
            val openingHours = data["openingHours"] as JSONObject
            val today = DisplayUtils.getTodayHours(openingHours)
            // An empty string for today's hours is treated as closed today: closed icon, and both
            // the time and dynamic pricing views hidden.
            if (today == "") {
                bindCurrent(R.drawable.closed, R.id.iv_open, BindOptions.IMAGE_RESOURCE)
                bindCurrent(false, R.id.tv_open_time, BindOptions.VISIBILITY)
                bindCurrent(false, R.id.tv_dynamic_pricing, BindOptions.VISIBILITY)
            } else {
                bindCurrent(true, R.id.iv_open, BindOptions.VISIBILITY)
                bindCurrent(true, R.id.tv_open_time, BindOptions.VISIBILITY)
                bindCurrent(true, R.id.tv_dynamic_pricing, BindOptions.VISIBILITY)
                val dynamicPrices = data["dynamicPrices"] as JSONArray
                // Set after the visibility line above, so providers without dynamic prices still
                // end with the pricing view gone.
                bindCurrent(dynamicPrices.size <= 0, R.id.tv_dynamic_pricing, BindOptions.GONE)
                bindCurrent(today, R.id.tv_open_time, BindOptions.TEXT)
                if (DisplayUtils.isOpenNow(openingHours)) {
                    bindCurrent(R.drawable.open, R.id.iv_open, BindOptions.IMAGE_RESOURCE)
                } else {
                    bindCurrent(R.drawable.closed, R.id.iv_open, BindOptions.IMAGE_RESOURCE)
                }
            }
            bindCurrent(data["interested"], R.id.iv_fav, BindOptions.SELECTED)
            // interested is read when the click happens, so each tap asks for the opposite of the
            // state shown, which setFavorite has already flipped after an earlier tap.
            bindCurrent({
                setFavorite(position, model["_id"] as String, !(data["interested"] as Boolean))
            }, R.id.iv_fav, BindOptions.ON_CLICK)

            if (data["rating"] != null) {
                // Example: rating 90 gives 4.5 and shows "4.5/5"; rating 80 gives 4.0, formatted
                // to "4.0" and shown as "4/5" after the suffix is removed.
                val rawRate: Float = data["rating"] as Long / 20.0f
                val rate = ds.violin.util.formatNumber(rawRate, 1).removeSuffix(".0")
                bindCurrent(R.drawable.ic_star_gray_2, R.id.iv_star, BindOptions.IMAGE_RESOURCE)
                (rootView.findViewById(R.id.tv_rate) as TextView).text = "$rate/5"
                (rootView.findViewById(R.id.ll_rate) as LinearLayout).visibility = View.VISIBLE
            } else {
                // Without a rating the text shows the "na" string; ll_rate's visibility is left as
                // it is.
                bindCurrent(R.drawable.star_empty, R.id.iv_star, BindOptions.IMAGE_RESOURCE)
                (rootView.findViewById(R.id.tv_rate) as TextView).text = getString(R.string.na)
            }

            bindCurrent({
                val dynamicPrices = data["dynamicPrices"] as JSONArray
                trackDetailsOpen(position, dynamicPrices.size > 0)


                // Opening details passes the row model together with false, packed into an array
                // cast to Serializable.
                this@ProviderListFragment.violinActivity.openActivity(ServiceProviderActivity::class.java, arrayOf<Any?>(model, false) as Serializable)
            }, 0, BindOptions.ON_CLICK)

            bindValue({
                // What the comment icon does depends on the hosting activity: DiscoveryActivity
                // also logs a details event before showing the sheet, InterestedActivity only
                // shows it, and any other activity does nothing.
                when (this@ProviderListFragment.activity) {
                    is DiscoveryActivity -> {
                        run {
                            val dynamicPrices = data["dynamicPrices"] as JSONArray
                            trackDetailsOpen(position, dynamicPrices.size > 0)
                        }
                        val act = (this@ProviderListFragment.activity as DiscoveryActivity)
                        val commentIcon = rootView.findViewById(R.id.iv_comment) as ImageView
                        act.showSheet(commentIcon, model)
                    }
                    is InterestedActivity -> {
                        val act = (this@ProviderListFragment.activity as InterestedActivity)
                        val commentIcon = rootView.findViewById(R.id.iv_comment) as ImageView
                        act.showSheet(commentIcon, model)
                    }
                }
            }, R.id.iv_comment, BindOptions.ON_CLICK, this@ProviderListFragment, rootView)
            val categoriesData = data["categories"] as JSONArray
            // Only the first category's name is shown; the categories array must have at least one
            // element.
            val category = categoriesData[0] as JSONObject
            this.bindCurrent(category["name"], R.id.tv_category, BindOptions.TEXT)
        }
    }

}
