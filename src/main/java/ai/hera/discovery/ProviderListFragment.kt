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
import ds.violin.v1.f.a.c_2
import ds.violin.v1.widget.JSONArrayAdapterEntity
import org.json.simple.JSONArray
import org.json.simple.JSONObject

/**
 * Base list of providers whose rows can toggle a favorite. Toggles are queued and sent to the
 * server one at a time.
 */
abstract class ProviderListFragment : ds.violin.v1.a.c_2(), c_2 {
    companion object {
        val getLock: Any
            get() = LOCK

        /**
         * One lock in the companion object, so every instance of this fragment shares it.
         */
        private val LOCK = Any()
    }
    private var loadingVisible: Boolean = false
    private var emptyVisible: Boolean = false
    private val listViewId: Int
        get() = R.id.lv_list
    private val emptyViewId: Int? = R.id.list_empty
    private val loadingViewId: Int? = R.id.loading
    private val favorites: ds.violin.v1.d.b_2 = ds.violin.v1.d.b_2(FavoriteLoader())

    init {
        setHasOptionsMenu(true)
    }

    /**
     * Queues a favorite toggle for the provider [id] and updates the row at [position].
     *
     * The queued toggles are only accessed while holding [getLock].
     */
    fun setFavorite(position: Int, id: String, active: Boolean) {
        val activity = this
        // The queue is also read by FavoriteLoader and by the completion in g(). Taking the same
        // lock keeps queuing and the check that follows from interleaving with a request that is
        // finishing.
        synchronized(getLock) {
            favorites.a(id, JSONObject())
            (favorites.b(id) as JSONObject)["position"] = position
            (favorites.b(id) as JSONObject)["serviceProviderId"] = id
            (favorites.b(id) as JSONObject)["active"] = active
            if (!activity.k().e()){
                e("toggle_favorite")
                activity.g()
            }
        }
        // The cached row data is changed in place at once, without waiting for the queued request
        // to finish.
        val data: JSONObject = ((activity.D() as JSONArrayAdapterEntity).b(position) as JSONObject)["data"] as JSONObject
        data["interested"] = active
        activity.D()!!.e(position)
    }
    override fun d(): Boolean {
        return loadingVisible
    }
    override fun d_(): Boolean {
        return emptyVisible
    }
    override fun f_(): Int {
        return listViewId
    }
    override fun g() {
        val activity = this
        activity.b("toggle_favorite", activity.k() as ds.violin.v1.d.a.f) { entity: ds.violin.v1.d.a.f, e: Throwable? ->
            if (e != null) {
                // The fragment may be detached by the time the callback runs. No error is shown
                // then.
                val context = activity.context
                if (context != null) {
                    ErrorHandler.showError(context, e, activity.j_(), activity.k())
                }
            } else {
                synchronized(getLock) {
                    // After a successful send, g() runs again while entries remain, so queued
                    // toggles go out one after another. After a failure, g() is not re-run from
                    // here.
                    if (!activity.k().f()!!.isEmpty()) {
                        activity.e("toggle_favorite")
                        activity.g()
                    }
                }
            }
        }
        super.g()
    }
    override fun i(): Int? {
        return emptyViewId
    }
    override fun j(): Int? {
        return loadingViewId
    }
    fun k(): ds.violin.v1.d.b_2 {
        return favorites
    }

    /**
     * Sends the first queued favorite toggle.
     */
    inner class FavoriteLoader : ds.violin.v1.b.a_2("toggle_favorite") {
        private var request: ds.violin.v1.b.b.e? = null
        override fun a(completion: (Any?, Throwable?) -> Unit) {
            // The key is chosen under the lock, but the request is sent outside it, so the network
            // call never holds the lock.
            var item: JSONObject? = null
            synchronized(getLock){
                val key = k().f()?.keys?.firstOrNull() as String?
                when {
                    key == null -> {
                        // An empty queue completes at once and sends nothing, which ends the
                        // chain.
                        completion(k().f(), null)
                        return
                    }
                    else -> item = k().c(key) as JSONObject
                }
            }
            // item is non-null here, because the branch that leaves it null has already returned.
            request = HeraApiService().toggleFavorite("toggle_favorite", item!!)
            request!!.a { response, err ->
                if (err!=null){
                    completion(null, err)
                }else{
                    // Only a successful completion runs under the lock. Errors are passed on
                    // without it, and the response body is ignored.
                    synchronized(getLock) {
                        completion(k().f(), err)
                    }
                }
            }
        }
    }
    inner class ProviderViewHolder(on: ds.violin.v1.a.a.i, parent: ViewGroup, layoutRes: Int = R.layout.discovery_provider_row) : ds.violin.v1.f.a_2(on, parent, layoutRes) {
        /**
         * The position is sent as both value and label. The second event is sent only when the
         * provider has dynamic prices.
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
        override fun a(model: ds.violin.v1.d.b.i<*, *>, position: Int, viewType: Int) {
            val data: JSONObject = model.b("data") as JSONObject
            // This writes into the model's own data object, not a copy made here.
            data.put("pos", position)
            a(data["name"], R.id.tv_name, c_2.n.b())
            a(data["avatar"], R.id.iv_image, c_2.n.n())
            val openingHours = data["openingHours"] as JSONObject
            val today = DisplayUtils.getTodayHours(openingHours)
            if (today == "") {
                a(R.drawable.closed, R.id.iv_open, c_2.n.l())
                a(false, R.id.tv_open_time, c_2.n.s())
                a(false, R.id.tv_dynamic_pricing, c_2.n.s())
            } else {
                a(true, R.id.iv_open, c_2.n.s())
                a(true, R.id.tv_open_time, c_2.n.s())
                a(true, R.id.tv_dynamic_pricing, c_2.n.s())
                val dynamicPrices = data["dynamicPrices"] as JSONArray
                a(dynamicPrices.size <= 0, R.id.tv_dynamic_pricing, c_2.n.r())
                a(today, R.id.tv_open_time, c_2.n.b())
                if (DisplayUtils.isOpenNow(openingHours)) {
                    a(R.drawable.open, R.id.iv_open, c_2.n.l())
                } else {
                    a(R.drawable.closed, R.id.iv_open, c_2.n.l())
                }
            }
            // "interested" must be a Boolean, or the cast in the click handler throws.
            a(data["interested"], R.id.iv_fav, c_2.n.I())
            a({
                // Position and id are captured at bind time, and the new state is the opposite of
                // the current flag.
                setFavorite(position, model.b("_id") as String, !(data["interested"] as Boolean))
            }, R.id.iv_fav, c_2.n.C())

            if (data["rating"] != null) {
                // "rating" must be a Long. For example, 90 / 20 gives 4.5, shown as "4.5/5". A
                // whole value such as 4.0 loses its ".0" and reads "4/5".
                val rawRate: Float = data["rating"] as Long / 20.0f
                val rate = ds.violin.v1.e.b.c_2.a(rawRate, 1).removeSuffix(".0")
                a(R.drawable.ic_star_gray_2, R.id.iv_star, c_2.n.l())
                (y_()?.findViewById(R.id.tv_rate) as TextView).text = "$rate/5"
                (y_()?.findViewById(R.id.ll_rate) as LinearLayout).visibility = View.VISIBLE
            } else {
                a(R.drawable.star_empty, R.id.iv_star, c_2.n.l())
                (y_()?.findViewById(R.id.tv_rate) as TextView).text = getString(R.string.na)
            }

            a({
                val dynamicPrices = data["dynamicPrices"] as JSONArray
                trackDetailsOpen(position, dynamicPrices.size > 0)


                val cntr = this@ProviderListFragment.aa()
                cntr!!.a(ServiceProviderActivity::class.java, arrayOf(model, false))
            }, 0, c_2.n.C())

            a({
                // Only these two host activities react to a comment click. Any other host does
                // nothing.
                when (this@ProviderListFragment.activity) {
                    is DiscoveryActivity -> {
                        a({
                            val dynamicPrices = data["dynamicPrices"] as JSONArray
                            trackDetailsOpen(position, dynamicPrices.size > 0)
                        }, 0, c_2.n.C())
                        val act = (this@ProviderListFragment.activity as DiscoveryActivity)
                        val commentIcon = this@ProviderListFragment.findViewById(R.id.iv_comment) as ImageView
                        act.showComments(commentIcon, model)
                    }
                    is InterestedActivity -> {
                        val act = (this@ProviderListFragment.activity as InterestedActivity)
                        val commentIcon = this@ProviderListFragment.findViewById(R.id.iv_comment) as ImageView
                        act.showComments(commentIcon, model)
                    }
                }
            }, R.id.iv_comment, c_2.n.C(), this@ProviderListFragment, y_()!!)
            val categoriesData = data["categories"] as JSONArray
            // At least one category is required, or indexing throws. Only the first category is
            // shown.
            val category = categoriesData[0] as JSONObject
            this.a(category["name"], R.id.tv_category, c_2.n.b())
        }
    }

}
