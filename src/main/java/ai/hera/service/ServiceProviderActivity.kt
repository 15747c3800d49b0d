/*
 * Shows one service provider on a two-page pager (details and comments), with a favorite toggle in
 * the options menu and a bottom sheet that grows out of a tapped button before booking an
 * appointment opens. The provider model and a showComments flag arrive through wrapState, and the
 * interested flag is read from the model's "data" object. Selecting the favorite item flips the
 * flag and icon at once, fills the presenter with the provider id and new state, removes the
 * "toggle_favorite" entity and calls onRefresh, which loads it again through ToggleFavoriteTask;
 * if that fails, the flag is flipped back.
 */
package ai.hera.service

import ds.violin.v1.app.violin.EntityHost.PendingResult
import ds.violin.v1.app.violin.EntityHost.EntityListener
import ai.hera.BaseScreen
import ai.hera.DisplayUtils
import ai.hera.ErrorHandler
import ai.hera.TheApp
import ai.hera.client.R
import ai.hera.client.service.ServiceProviderDetailsFragment
import ai.hera.data.DataSource
import ai.hera.personal.BookAppointmentActivity
import ai.hera.widget.SheetLayout
import android.app.Fragment
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.TabLayout
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import ds.violin.v1.AppGlobals
import ds.violin.v1.activity.features.ActivityLauncher
import ds.violin.v1.activity.features.EntityHost
import ds.violin.v1.activity.features.ViolinHost
import ds.violin.v1.datasource.AsyncLoader
import ds.violin.v1.http.Task
import ds.violin.v1.model.ViolinModel
import ds.violin.v1.model.entity.Entity
import ds.violin.v1.model.modeling.JSONModel
import ds.violin.v1.model.modeling.Modeling
import ds.violin.v1.widget.adapter.ScreenHolder
import org.json.simple.JSONObject
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap
import ds.violin.v1.widget.binding.AdapterHolder
import ds.violin.v1.activity.api.ViolinActivity
import ai.hera.api.HeraApiService

class ServiceProviderActivity : BaseScreen(),
        SheetLayout.OnFabAnimationEndListener,
        EntityHost, ViolinHost {

    override var tabLayout: TabLayout? = null
    lateinit override var viewPager: ViewPager
    override var pagerAdapter: PagerAdapter? = null
    override var adapterHolder: AdapterHolder<PagerAdapter>? = null

    override var selectedPage = 0

    private var favoriteMenuItem: MenuItem? = null
    private var interested = false

    var model: Modeling<*, *>? = null
        private set
    private var showComments = false

    private var bottomSheet: SheetLayout? = null
    private var selectedItem: JSONModel? = null
    private var touchX = 0f
    private var touchYOffset = 0f

    /**
     * Holds the request parameters for the favorite toggle; ToggleFavoriteTask sends its JSON and
     * also hands that same JSON back as the result.
     */
    private var presenter: ViolinModel = ViolinModel(ToggleFavoriteTask())
    override var swipeEnabled = true

    override val listeners: MutableMap<String, EntityListener> = HashMap()
    override val pendingListeners: MutableMap<String, EntityListener> = HashMap()

    override val entities: MutableList<Entity> = ArrayList()
    override val pendingResult: PendingResult? = null

    override var extras: HashMap<String, Any> = HashMap()
    override var ids: ArrayList<String> = ArrayList()
    override var tags: ArrayList<String> = ArrayList()

    override var screenName: String = "service_provider_activity"
    override val layoutId: Int?
        get() = R.layout.service_provider_activity

    override val viewPagerId: Int
        get() = R.id.view_pager
    override val tabLayoutId: Int?
        get() = R.id.tab_layout

    override val toolbarId: Int?
        get() = null

    override var loadingView: View? = null
    override var noConnectionView: View? = null

    override fun onRefresh() {
        bottomSheet?.contractFab()

        // Registered on every onRefresh; on success the discovery screen is refreshed so it shows
        // the new favorite state.
        loadEntity("toggle_favorite", presenter) { _, exception: Throwable? ->
            if (exception != null) {
                // The server kept the state from before the toggle, so the flag and icon go back.
                setInterested(!interested)
                ErrorHandler.showError(this, exception, "toggle_favorite", presenter)
            } else
                AppGlobals.App.refresh("discovery_fragment")
        }

        // One-time setup; the title read needs model to have been set by wrapState or restoreState
        // before the first refresh.
        if (!isInitialized) {
            bottomSheet = findViewById(R.id.bottom_sheet) as SheetLayout
            supportActionBar?.setTitle((model!!.get("data") as JSONObject)["name"] as String)

            // Builds the adapter only when none exists yet, so a later refresh keeps the same
            // adapter.
            pagerAdapter ?: Unit.also {
                pagerAdapter = object : android.support.v13.app.FragmentPagerAdapter(fragmentManager) {
                    // Page 0 is details and page 1 is comments; getItem and getTitle return null
                    // only for positions past this count.
                    override fun getCount(): Int = 2

                    override fun getItem(position: Int): Fragment? {
                        return when (position) {
                            0 -> ServiceProviderDetailsFragment()
                            1 -> ServiceProviderCommentsFragment()
                            else -> null
                        }
                    }

                    fun getTitle(position: Int): String? {
                        return when (position) {
                            0 -> getString(R.string.service_provider_details)
                            1 -> getString(R.string.service_provider_comments)
                            else -> null
                        }
                    }

                    override fun getPageTitle(position: Int): CharSequence? = getTitle(position)
                }
            }

            if (showComments)
                // Posted so the switch to the comments page runs after this onRefresh, including
                // the host refresh calls below, has finished.
                viewPager.post {
                    viewPager.currentItem = 1
                }
        }

        // Each host's refresh runs in this fixed order: ViolinHost, then BaseScreen, then
        // EntityHost.
        super<ViolinHost>.onRefresh()
        super<BaseScreen>.onRefresh()
        super<EntityHost>.onRefresh()
    }

    override fun updateHidden(hidden: Boolean) {
        super<BaseScreen>.updateHidden(hidden)

        super<EntityHost>.updateHidden(hidden)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super<BaseScreen>.onViewCreated(view, savedInstanceState)

        super<ViolinHost>.onViewCreated(view, savedInstanceState)
        super<EntityHost>.bindEntityViews(view, savedInstanceState)
    }

    override fun applyValue(
            target: Any,
            data: Serializable?
    ) {
        super<EntityHost>.applyValue(target, data)

        super<BaseScreen>.applyValue(target, data)
    }

    override fun restoreState(savedInstanceState: Bundle) {
        super<ViolinHost>.restoreState(savedInstanceState)

        super<BaseScreen>.restoreState(savedInstanceState)

        super<EntityHost>.restoreViolinState(savedInstanceState)

        // Reads back the two keys that saveState writes.
        model = savedInstanceState.getSerializable("model") as Modeling<*, *>
        interested = savedInstanceState.getBoolean("interested")
    }

    override fun saveState(outState: Bundle) {
        super<ViolinHost>.saveState(outState)

        super<BaseScreen>.saveState(outState)

        super<EntityHost>.saveViolinState(outState)

        outState.putSerializable("model", model as Serializable)
        // putSerializable boxes the flag as a Boolean, which getBoolean in restoreState can read
        // back.
        outState.putSerializable("interested", interested)
    }

    /**
     * Expects a two-element array, for example [providerModel, true], which sets the model and
     * opens the comments page on first refresh.
     */
    override fun wrapState(state: Serializable?): Serializable {
        val castObject = state as Array<*>
        model = castObject[0] as Modeling<*, *>
        showComments = castObject[1] as Boolean

        try {
            // Reads data.interested, for example {"data": {"interested": true}} marks the provider
            // as a favorite.
            val data = (model as JSONModel).get("data") as JSONObject
            interested = data["interested"] as Boolean
        } catch (e: Exception) {
            // missing or malformed data leaves the interested flag unchanged
        }

        return super.wrapState(state)
    }

    override fun restoreValue(value: Serializable?) {
        super<EntityHost>.restoreValue(value)

        super<BaseScreen>.restoreValue(value)
    }

    override fun updateVisible(visible: Boolean) {
        super<EntityHost>.updateVisible(visible)

        super<BaseScreen>.updateVisible(visible)
    }

    override fun onViolinStart() {
        super<EntityHost>.onViolinStart()

        super<BaseScreen>.onViolinStart()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The drawable id doubles as the menu item id, which onOptionsItemSelected matches; the
        // title reflects the current state.
        favoriteMenuItem = if (interested)
            menu?.add(Menu.NONE, R.drawable.ic_favorite, Menu.NONE, R.string.remove_from_favorites)
        else
            menu?.add(Menu.NONE, R.drawable.ic_favorite, Menu.NONE, R.string.add_to_favorites)

        AppGlobals.App.refresh("interested_fragment")

        // Sets the icon to match the flag now that the menu item exists.
        setInterested(interested)

        favoriteMenuItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.drawable.ic_favorite -> {
                // The flag flips before the request, so "active" below carries the new state: from
                // not interested, active is sent as true.
                setInterested(!interested)

                presenter.put("serviceProviderId", model?.get("_id"))
                presenter.put("active", interested)

                // Removing the entity first lets the onRefresh call below register and load the
                // toggle again.
                removeEntityById("toggle_favorite")

                onRefresh()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onFabAnimationEnd() {
        // selectedItem was stored by revealSheet and already carries the provider name.
        ViolinActivity.Companion.startActivity(this, BookAppointmentActivity::class.java, selectedItem as Serializable?, null)
    }

    override fun onDestroy() {
        // Entities are destroyed before the base screen tears down.
        super<EntityHost>.destroyEntities()

        super<BaseScreen>.onDestroy()
    }

    override fun onPause() {
        super<EntityHost>.pauseEntities()

        super<BaseScreen>.onPause()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        touchX = ev.x
        // Vertical position measured below the status bar and action bar: y 500 with a 24 px
        // status bar and a 56 px action bar gives 420.
        touchYOffset = ev.y - DisplayUtils.getStatusBarHeight(this) - supportActionBar!!.height

        return super.dispatchTouchEvent(ev)
    }

    fun setInterested(value: Boolean) {
        interested = value

        if (value) {
            favoriteMenuItem?.setIcon(R.drawable.heart_white_filled)
        } else {
            favoriteMenuItem?.setIcon(R.drawable.heart_white)
        }
    }

    /**
     * Stores the tapped item for booking, adds the provider's name to it, and expands the sheet
     * from the button's centre; this screen receives the animation-end callback.
     */
    fun revealSheet(fab: FloatingActionButton, itemHolder: JSONModel) {
        selectedItem = itemHolder
        itemHolder.put("providerName", (model!!.get("data") as JSONObject)["name"])

        val screenLocation = IntArray(2)
        fab.getLocationInWindow(screenLocation)

        bottomSheet?.setFab(fab)
        bottomSheet?.setFabAnimationEndListener(this)
        // x is the button's left edge plus half its width (left 800, width 112 gives 856); y is
        // its top edge minus the action bar height.
        bottomSheet?.expandFab(screenLocation[0].toFloat() + fab.width / 2,
                screenLocation[1].toFloat() - supportActionBar!!.height,
                true)
    }

    /**
     * Sends the toggle request with the presenter's current fields; the analytics event is sent
     * for each completed call, whether or not it failed.
     */
    inner class ToggleFavoriteTask : AsyncLoader("toggle_favorite_service") {
        /**
         * Kept so that interrupt can cancel a request still in flight.
         */
        private var pendingCall: Task? = null

        override fun load(loadHandler: (Any?, Throwable?) -> Unit) {
            pendingCall = HeraApiService().request("toggle_favorite", presenter.toJsonObject())

            pendingCall!!.execute { holder, error: Throwable? ->
                TheApp.tracker.send(com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("android").setAction("details_like_click").build())

                if (error != null)
                    loadHandler(null, error)
                else {
                    try {
                        // On success the loader's result is the presenter's own JSON, not the
                        // server response.
                        val model = presenter.toJsonObject()

                        loadHandler(model, null)
                    } catch (e: Throwable) {
                        loadHandler(null, e)
                    }
                }
            }
        }

        override fun interrupt() {
            // Cancels the network call before the base loader stops.
            pendingCall?.interrupt()

            super.interrupt()
        }
    }
}
