/*
 * Shows the discovery feed as a two-column grid of mixed cards, and replaces it with
 * service-provider search results while a search text is set. The fragment owns searchText.
 * search() and consumeBack() change it, swap the adapter's loader between DiscoveryDataLoader and
 * SearchDataLoader, and then call onRefresh. onRefresh updates the action bar subtitle before
 * handing off to the base refresh. Each loaded JSONArray element has a "type" string that
 * DiscoveryAdapter maps to a view holder, and most holders read their fields from the element's
 * "data" object. Scroll depth, search clicks and search outcomes are sent as analytics events.
 */
package ai.hera.discovery

import ai.hera.DisplayUtils
import ai.hera.GroupGiftingActivity
import ai.hera.TheApp
import ai.hera.api.HeraApiService
import ai.hera.client.R
import ai.hera.facebook.FacebookPayload
import ai.hera.helpmechoose.HMCActivity
import ai.hera.service.ServiceProviderActivity
import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.gms.analytics.HitBuilders
import ai.hera.discovery.SuggestionsFragment as ProviderSearchAV
import ds.violin.v1.activity.core.RecyclerAttacher
import ds.violin.v1.AppGlobals.App as Global
import ds.violin.v1.app.base.LayoutAttacher
import ds.violin.v1.app.base.ViewHost
import ds.violin.v1.data.BaseDataLoader
import ds.violin.v1.data.request.Request
import ds.violin.v1.model.map.MapModel
import ds.violin.v1.model.modeling.JsonValueBinding
import ds.violin.v1.model.modeling.ValueBinding
import ds.violin.v1.view.RecyclerViewHolder
import ds.violin.v1.view.binding.Navigation
import ds.violin.v1.viewholder.ViolinViewHolder
import ds.violin.v1.viewholder.binding.BindOptions
import ds.violin.v1.viewholder.binding.NavigationTarget
import ds.violin.v1.widget.ViolinRecyclerAdapter
import org.json.simple.JSONArray
import org.json.simple.JSONObject
import java.io.Serializable

class DiscoveryFragment : ProviderListFragment() {

    override var screenName = "discovery_fragment"
    override val layoutId: Int? = R.layout.discovery_fragment

    /**
     * Highest scroll milestone already reported (0, 10, 50 or 100), so each milestone event is
     * sent at most once per fragment instance.
     */
    var scrollLevel: Int = 0

    /**
     * Non-null means search mode. SearchDataLoader reads this field when it loads, so it must be
     * set before that loader runs.
     */
    var searchText: String? = null
        private set

    /**
     * A FacebookPayload event reloads the feed. onRefresh is called only when the fragment is
     * ready to show.
     */
    override fun dispatchEvent(id: Int, target: Int, param: Any?) {
        super.dispatchEvent(id, target, param)

        if (param is FacebookPayload) {
            refresh()
            if (isReadyToShow()) onRefresh()
        }
    }

    companion object {
        const val SEARCH_DIALOG_TAG = "__TAG_search_dialog"

        const val VIEW_TYPE_OFFER = 100
        const val VIEW_TYPE_SERVICE_PROVIDER = 101
        const val VIEW_TYPE_HELP_ME_CHOOSE = 102
        const val VIEW_TYPE_GROUP_GIFTING = 103
        const val VIEW_TYPE_CATEGORY = 104
        const val VIEW_TYPE_BRAND = 105
        const val VIEW_TYPE_PEOPLE_RECOMMENDATION = 106
        const val VIEW_TYPE_DEFAULT = 110
    }

    override fun saveViolinState(outState: Bundle) {
        // Persisted so that a recreated fragment comes back in search mode. onRefresh then picks
        // SearchDataLoader when it creates the adapter.
        outState.putSerializable("search_text", searchText)
        super.saveViolinState(outState)
    }

    override fun restoreViolinState(savedInstanceState: Bundle) {
        super.restoreViolinState(savedInstanceState)
        // Read after super so that the base state is in place first. A null value restores normal
        // discovery mode.
        searchText = savedInstanceState.getSerializable("search_text") as String?
    }

    override fun onRefresh() {
        // The grid, adapter and scroll tracking are set up only on the first refresh. Later
        // refreshes only update the subtitle and reload.
        if (!isInitialized) {
            val layoutManager = GridLayoutManager(violinActivity as Context, 2)
            // people recommendations take one column, everything else the whole row
            layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // The lookup reads the adapter's item at the position, so it depends on the
                    // adapter already holding the loaded list.
                    var item = (adapter as DiscoveryAdapter).getItem(position) as JSONObject
                    return if (item["type"] == "people-recommendation") 1 else 2
                }
            })
            itemListener = RecyclerAttacher(layoutManager)

            if (adapter == null) {
                adapter = DiscoveryAdapter(this)
                // A restored search text makes the new adapter load search results instead of the
                // discovery feed.
                if (searchText != null) (adapter as DiscoveryAdapter).setLoader(SearchDataLoader())
            }
            var progress = findViewById(R.id.loading_progress_bar) as ProgressBar
            DrawableCompat.setTint(progress.indeterminateDrawable,
                    ContextCompat.getColor(violinActivity as Context, R.color.primary))

            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                    // The cast holds because GridLayoutManager extends LinearLayoutManager.
                    val linearLayoutManager = recyclerView!!.layoutManager as LinearLayoutManager
                    val lastItemPosition = linearLayoutManager.findLastVisibleItemPosition()
                    // Buckets the last visible position. For example, position 57 gives 50 and
                    // position 8 gives 0. A jump from 5 straight to 120 gives only 100, so the 10
                    // and 50 events are skipped.
                    val range = when {
                        lastItemPosition > 100 -> 100
                        lastItemPosition > 50 -> 50
                        lastItemPosition > 10 -> 10
                        else -> 0
                    }

                    // Only a new, higher bucket sends an event. Scrolling back from 57 to 20 gives
                    // range 10, which is not above a scrollLevel of 50, so nothing is sent.
                    if (scrollLevel < range) {
                        TheApp.tracker.send(HitBuilders.EventBuilder()
                                .setCategory("android")
                                .setAction("discovery_scroll_to_${range}_service")
                                .build())
                        scrollLevel = range
                    }
                }
            })
        }

        // The subtitle follows searchText on every refresh, including after search() and
        // consumeBack() clear it.
        if (searchText != null) {
            (violinActivity as DiscoveryActivity).supportActionBar?.setSubtitle(String.format(getString(R.string.searched), searchText))
        } else {
            (violinActivity as DiscoveryActivity).supportActionBar?.setSubtitle(null)
        }

        super.onRefresh()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)

        // The drawable id doubles as the menu item id, which onOptionsItemSelected matches
        // against.
        var item = menu?.add(0, R.drawable.ic_search, 1, R.string.search_for_service)
        item?.setIcon(R.drawable.ic_search)
        item?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The double-bang assertion means a null item throws here instead of reaching super.
        return if (item!!.itemId == R.drawable.ic_search) {
            showSearchDialog()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * In search mode, Back leaves the search and returns to the discovery feed. The Back press is
     * consumed, so it does not reach super.
     */
    override fun consumeBack(): Boolean {
        if ((adapter as DiscoveryAdapter).getLoader() is SearchDataLoader) {
            (adapter as DiscoveryAdapter).getLoader().interrupt()
            (adapter as DiscoveryAdapter).setLoader(DiscoveryDataLoader())
            (adapter as DiscoveryAdapter).setLoading(false)
            // Cleared before onRefresh so that the subtitle is removed.
            searchText = null
            onRefresh()
            return true
        } else {
            return super.consumeBack()
        }
    }

    fun showSearchDialog() {
        // Shows the suggestions dialog under SEARCH_DIALOG_TAG and gives it this fragment as
        // owner.
        val dialog = showDialog(ProviderSearchAV::class.java,
                SEARCH_DIALOG_TAG) as ProviderSearchAV

        dialog.owner = this
        // Prefills the dialog with the current search text, which is null when not searching.
        dialog.search(searchText)

        TheApp.tracker.send(HitBuilders.EventBuilder()
                .setCategory("android")
                .setAction("search_button_click")
                .build())
    }

    fun search(searchText: String) {
        // Acts only on a change, and ignores an empty string when no search is active. Examples:
        // null with "" does nothing, "pizza" with "pizza" does nothing, and "pizza" with ""
        // returns to discovery.
        if (this.searchText != searchText && (this.searchText != null || searchText.length != 0)) {
            // Assigned before the loader swap so that SearchDataLoader sends the new text.
            this.searchText = searchText
            (adapter as DiscoveryAdapter).also {
                // Stops any request still running under the old loader before the loader is
                // replaced.
                it.interrupt()
                if (searchText.length == 0) { // an empty search string resets the search
                    this.searchText = null
                    it.setLoader(DiscoveryDataLoader())
                    (findViewById(R.id.list_empty) as TextView).text = getString(R.string.nothing_to_discover)
                } else {
                    it.setLoader(SearchDataLoader())
                    (findViewById(R.id.list_empty) as TextView).text = getString(R.string.no_results)
                }

                // Clears the loading flag that the interrupted request may have left set, so that
                // onRefresh can start a fresh load.
                it.setLoading(false)
                onRefresh()
            }
        }
    }

    /**
     * Maps each element's "type" string to a view type, and the view type to a holder.
     */
    inner class DiscoveryAdapter(on: ViewHost, dataLoader: DiscoveryDataLoader = DiscoveryDataLoader())
        : ViolinRecyclerAdapter(on, dataLoader) {

        override fun getItemViewType(position: Int, section: Int): Int {
            var item = getItem(position) as JSONObject
            // Unknown or missing types fall back to VIEW_TYPE_DEFAULT, which createItemViewHolder
            // renders as a service provider row.
            return when (item["type"]) {
                "offer" -> VIEW_TYPE_OFFER
                "service-provider" -> VIEW_TYPE_SERVICE_PROVIDER
                "help-me-choose" -> VIEW_TYPE_HELP_ME_CHOOSE
                "group-gifting" -> VIEW_TYPE_GROUP_GIFTING
                "category" -> VIEW_TYPE_CATEGORY
                "brand" -> VIEW_TYPE_BRAND
                "people-recommendation" -> VIEW_TYPE_PEOPLE_RECOMMENDATION

                else -> VIEW_TYPE_DEFAULT
            }
        }

        override fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
            return when (viewType) {
                VIEW_TYPE_OFFER -> OfferViewHolder(host, parent)
                VIEW_TYPE_SERVICE_PROVIDER -> ServiceProviderViewHolder(host, parent)
                VIEW_TYPE_HELP_ME_CHOOSE -> HelpMeChooseViewHolder(host, parent)
                VIEW_TYPE_GROUP_GIFTING -> GroupGiftingViewHolder(host, parent)
                VIEW_TYPE_CATEGORY -> CategoryViewHolder(host, parent)
                VIEW_TYPE_BRAND -> BrandViewHolder(host, parent)
                VIEW_TYPE_PEOPLE_RECOMMENDATION -> PeopleViewHolder(host, parent)
                VIEW_TYPE_DEFAULT -> ServiceProviderViewHolder(host, parent)

                else -> OfferViewHolder(host, parent)
            }
        }
    }

    inner class DiscoveryDataLoader : BaseDataLoader() {

        /**
         * Kept so that interrupt() can cancel the request that is currently running.
         */
        private var task: Request? = null

        override fun load(completion: (result: Any?, error: Throwable?) -> Unit) {
            // Requests the discovery endpoint with no parameter.
            task = HeraApiService().request("discovery", null)
            task!!.execute { response, error ->
                if (error != null) {
                    completion(null, error)
                } else {
                    try {
                        // A null response or a body that is not a JSONArray throws here. The catch
                        // then reports it through completion as an error.
                        var result = response!!.body as JSONArray
                        completion(result, null)
                    } catch (n: Throwable) {
                        completion(null, n)
                    }
                }
            }
        }

        override fun interrupt() {
            task?.interrupt()
            super.interrupt()
        }
    }

    inner class SearchDataLoader : BaseDataLoader() {

        private var task: Request? = null

        override fun load(completion: (result: Any?, error: Throwable?) -> Unit) {
            // Reads the fragment's current searchText at load time, not at construction.
            task = HeraApiService().request("service_providers", searchText)
            task!!.execute { response, error ->
                if (error != null) {
                    completion(null, error)
                } else {
                    try {
                        var result = response!!.body as JSONArray
                        // Reports "search_success" when the result array has elements and
                        // "search_empty" otherwise, before the result is handed on.
                        if (result.size > 0)
                            TheApp.tracker.send(HitBuilders.EventBuilder()
                                    .setCategory("android")
                                    .setAction("search_success")
                                    .build())
                        else
                            TheApp.tracker.send(HitBuilders.EventBuilder()
                                    .setCategory("android")
                                    .setAction("search_empty")
                                    .build())
                        completion(result, null)
                    } catch (n: Throwable) {
                        completion(null, n)
                    }
                }
            }
        }

        override fun interrupt() {
            task?.interrupt()
            super.interrupt()
        }
    }

    // ViewHolders

    inner class ServiceProviderViewHolder(on: ViewHost, parent: ViewGroup,
                                          layoutResId: Int = R.layout.discovery_provider_row) : ViolinViewHolder(on, parent, layoutResId) {

        /**
         * The model's "data" object holds the display fields, and "_id" identifies the provider
         * for the favorite call.
         */
        override fun bind(model: ValueBinding<*, *>, position: Int, type: Int) {
            var data = model.get("data") as JSONObject

            bindCurrent(data["name"], R.id.tv_name, BindOptions.TEXT)
            bindCurrent(data["avatar"], R.id.iv_image, BindOptions.IMAGE)
            bindCurrent(data["interested"], R.id.iv_fav, BindOptions.SELECTED)
            // Tapping the heart asks setFavorite for the inverse of the current flag. "interested"
            // must be a non-null Boolean, or the cast throws when tapped.
            bindCurrent({
                setFavorite(
                        position = position,
                        serviceId = model.get("_id") as String,
                        action = !(data["interested"] as Boolean)
                )
            }, R.id.iv_fav, BindOptions.ON_CLICK)

            // The INS_from_price string has a PRICE placeholder, which is replaced with the
            // formatted minimum price.
            val price: JSONObject = data.get("minPrice") as JSONObject
            val title = (owner.violinActivity as Context).getString(R.string.INS_from_price)
                    .replace("PRICE", DisplayUtils.formatPrice(price))
            bindCurrent(title, R.id.tv_price, BindOptions.TEXT)

            var rating = itemView.findViewById(R.id.ratingBar) as RatingBar
            // The rating is divided by 20, so 100 gives 5 stars and 70 gives 3.5. A missing rating
            // shows 0.
            rating.rating = (data["rating"] as Long? ?: 0L) / 20F


            // The whole-row click is bound with id 0. It sends the row position as an event, for
            // example "details_3th_open" for position 3.
            bindCurrent({
                TheApp.tracker.send(HitBuilders.EventBuilder()
                        .setCategory("android")
                        .setAction("details_${position}th_open")
                        .build())
                // Opens the provider screen with the row model and a false flag, packed as one
                // serializable array.
                violinActivity.openActivity(ServiceProviderActivity::class.java, arrayOf<Any?>(model, false) as Serializable)
            }, 0, BindOptions.ON_CLICK)

            var categories = data["categories"] as JSONArray
            // Shows only the first category, so the row expects a non-empty "categories" array.
            var category = categories[0] as JSONObject
            bindCurrent(category["name"], R.id.tv_category, BindOptions.TEXT)
        }
    }

    inner class OfferViewHolder(on: ViewHost, parent: ViewGroup,
                                layoutResId: Int = R.layout.discovery_offer_row) : ViolinViewHolder(on, parent, layoutResId) {

        /**
         * Like the service provider row, plus address, city and country, today's opening hours and
         * an open badge. The avatar fills both image views.
         */
        override fun bind(model: ValueBinding<*, *>, position: Int, type: Int) {
            val data = model.get("data") as JSONObject

            bindCurrent(data["name"], R.id.tv_name, BindOptions.TEXT)
            bindCurrent(data["avatar"], R.id.iv_small_image, BindOptions.IMAGE)
            bindCurrent(data["avatar"], R.id.iv_image, BindOptions.IMAGE)
            bindCurrent(data["interested"], R.id.iv_fav, BindOptions.SELECTED)
            bindCurrent({
                setFavorite(
                        position = position,
                        serviceId = model.get("_id") as String,
                        action = !(data["interested"] as Boolean)
                )
            }, R.id.iv_fav, BindOptions.ON_CLICK)

            val address = data.get("address") as JSONObject
            bindCurrent(address["address"], R.id.tv_address, BindOptions.TEXT)

            // Formats city and country through the city_country string. Both fields are cast to
            // non-null String.
            val title = String.format(Global.context.getString(R.string.city_country),
                    address["city"] as String,
                    address["country"] as String)
            bindCurrent(title, R.id.tv_city_state, BindOptions.TEXT)
            var openingHours = data.get("openingHours") as JSONObject
            bindCurrent(DisplayUtils.getTodayHours(openingHours), R.id.tv_open_time, BindOptions.TEXT)

            val price = data.get("minPrice") as JSONObject
            bindCurrent(
                    (owner.violinActivity as Context).getString(R.string.INS_from_price)
                            .replace("PRICE", DisplayUtils.formatPrice(price)),
                    R.id.tv_price, BindOptions.TEXT)

            var rating = itemView.findViewById(R.id.ratingBar) as RatingBar
            rating.rating = (data.get("rating") as Long? ?: 0L) / 20F

            var openText = itemView.findViewById(R.id.tv_open) as TextView
            var isOpen = data.get("isOpen") as Boolean?
            openText.visibility = if (isOpen ?: false) View.VISIBLE else View.INVISIBLE

            // Navigates through a NavigationTarget with the same extras as the service provider
            // row, but sends no analytics event.
            bindCurrent(NavigationTarget(ServiceProviderActivity::class.java, arrayOf<Any?>(model, false) as Serializable),
                    0, BindOptions.NAVIGATE)
            var categories = data["categories"] as JSONArray
            // The first category again, so "categories" must not be empty.
            var category = categories[0] as JSONObject
            bindCurrent(category["name"], R.id.tv_category, BindOptions.TEXT)
        }
    }

    inner class HelpMeChooseViewHolder(on: ViewHost, parent: ViewGroup,
                                       layoutResId: Int = R.layout.discovery_hmc_row) : ViolinViewHolder(on, parent, layoutResId) {

        override fun bind(model: ValueBinding<*, *>, position: Int, type: Int) {
            val data = model.get("data") as JSONObject
            bindCurrent(data["name"], R.id.tv_title, BindOptions.TEXT)
            bindCurrent(data["peopleName"], R.id.tv_name, BindOptions.TEXT)
            bindCurrent(data["imageURL"], R.id.iv_avatar, BindOptions.IMAGE)
            // The card opens HMCActivity with no extras.
            bindCurrent(NavigationTarget(HMCActivity::class.java), 0, BindOptions.NAVIGATE)

            val topServiceProviders = data.get("serviceProviders") as JSONArray
            for (it in topServiceProviders) {
                val sp = it as JSONObject
                bindCurrent(sp["imageURL"], R.id.iv_provider, BindOptions.IMAGE)
                bindCurrent(sp["name"], R.id.tv_provider, BindOptions.TEXT)
            }
            // A missing "serviceProviders" array hides every reused provider row.
            renderServiceProviders(itemView.findViewById(R.id.container_provider) as ViewGroup,
                    data["serviceProviders"] as JSONArray?)
        }
    }

    /**
     * Reuses the offer row layout and binds only the name, the image for both image views, and
     * navigation to GroupGiftingActivity.
     */
    class GroupGiftingViewHolder(on: ViewHost, parent: ViewGroup,
                                 layoutResId: Int = R.layout.discovery_offer_row) : ViolinViewHolder(on, parent, layoutResId) {

        override fun bind(model: ValueBinding<*, *>, position: Int, type: Int) {
            val data = model.get("data") as JSONObject
            bindCurrent(data["name"], R.id.tv_name, BindOptions.TEXT)
            bindCurrent(data["imageURL"], R.id.iv_small_image, BindOptions.IMAGE)
            bindCurrent(data["imageURL"], R.id.iv_image, BindOptions.IMAGE)
            bindCurrent(NavigationTarget(GroupGiftingActivity::class.java), 0, BindOptions.NAVIGATE)
        }
    }

    /**
     * Category and brand cards share this layout and binding. Neither binds navigation for the
     * card itself; only the embedded provider rows navigate.
     */
    inner class CategoryViewHolder(on: ViewHost, parent: ViewGroup,
                                   layoutResId: Int = R.layout.discovery_category_row) : ViolinViewHolder(on, parent, layoutResId) {

        override fun bind(model: ValueBinding<*, *>, position: Int, type: Int) {
            val data = model.get("data") as JSONObject
            bindCurrent(data["name"], R.id.tv_name, BindOptions.TEXT)
            bindCurrent(data["imageURL"], R.id.iv_small_image, BindOptions.IMAGE)
            bindCurrent(data["imageURL"], R.id.iv_image, BindOptions.IMAGE)
            bindCurrent(data["interested"], R.id.iv_fav, BindOptions.SELECTED)

            renderServiceProviders(itemView.findViewById(R.id.container_provider) as ViewGroup,
                    data["serviceProviders"] as JSONArray?)
        }
    }

    inner class BrandViewHolder(on: ViewHost, parent: ViewGroup,
                                layoutResId: Int = R.layout.discovery_category_row) : ViolinViewHolder(on, parent, layoutResId) {

        override fun bind(model: ValueBinding<*, *>, position: Int, type: Int) {
            val data = model.get("data") as JSONObject
            bindCurrent(data["name"], R.id.tv_name, BindOptions.TEXT)
            bindCurrent(data["imageURL"], R.id.iv_small_image, BindOptions.IMAGE)
            bindCurrent(data["imageURL"], R.id.iv_image, BindOptions.IMAGE)
            bindCurrent(data["interested"], R.id.iv_fav, BindOptions.SELECTED)

            renderServiceProviders(itemView.findViewById(R.id.container_provider) as ViewGroup,
                    data["serviceProviders"] as JSONArray?)
        }
    }

    inner class PeopleViewHolder(on: ViewHost, parent: ViewGroup,
                                 layoutResId: Int = R.layout.discovery_people_row) : ViolinViewHolder(on, parent, layoutResId) {

        override fun bind(model: ValueBinding<*, *>, position: Int, type: Int) {
            val data = model.get("data") as JSONObject

            val people = data["people"] as JSONArray
            // Shows only the first person, so "people" must contain at least one element. These
            // cards take one grid column each.
            val person = people[0] as JSONObject

            bindCurrent(person["name"], R.id.tv_name, BindOptions.TEXT)
            bindCurrent(person["imageURL"], R.id.iv_avatar, BindOptions.IMAGE)
        }
    }

    // reuses the rows already in the container (all children but the last one), adds missing rows and hides unused ones
    fun renderServiceProviders(container: ViewGroup, providers: JSONArray?) {
        // Number of reusable rows. The container's last child is never treated as a row and stays
        // last.
        var currentCount = container.childCount - 1

        if (providers != null) {
            for (provider in providers) {
                var row: View
                if (currentCount == 0) {
                    // Once no reusable rows are left, a new row is inflated and inserted just
                    // before the last child. With 2 existing rows and 3 providers, the third
                    // provider is inserted at index 2.
                    row = inflateView(R.layout.discovery_provider_in_container_row, container, false)
                    container.addView(row, container.childCount - 1)
                } else {
                    // Reuses rows from the front. With 3 children and currentCount 2, this takes
                    // index 0, and then index 1 next time.
                    row = container.getChildAt(container.childCount - 1 - currentCount)
                    currentCount--
                }

                var sp = provider as JSONObject

                bindCurrent(sp["name"], R.id.tv_provider, BindOptions.TEXT, navigatable = this, target = row)
                bindCurrent(sp["imageURL"], R.id.iv_image, BindOptions.IMAGE, navigatable = this, target = row)
                // Each row opens the provider screen with a binding built in the same "_id" and
                // "data" shape as feed items, so the target screen receives a familiar model.
                bindValueTo(Navigation(ServiceProviderActivity::class.java, arrayOf<Any?>(JsonValueBinding(JSONObject(mapOf("_id" to sp["_id"], "data" to sp))), false) as Serializable), row, BindOptions.NAVIGATE, this)

                // Re-shown because a row reused from an earlier bind may have been hidden.
                row.visibility = View.VISIBLE
            }
        }
        // Hides the rows left over. For example, 3 children and 1 provider leave currentCount at
        // 1, so index 1 is set to GONE.
        while (currentCount > 0) {
            container.getChildAt(container.childCount - 1 - currentCount).visibility = View.GONE
            currentCount--
        }
    }
}
