/*
 * Builds a side drawer screen with a header showing the loaded account's name and avatar, a logout
 * button, and a list of four fixed menu rows. onRefresh() wires the adapter and button on the
 * first pass, binds the header to open AccountActivity, and then fetches the account entity. When
 * the fetch succeeds it binds "lastName, firstName" and the avatar; when it fails it shows the
 * error. NavigationAdapter serves rows from its values list, and binding() wraps each Destination
 * in a model that the row holder reads through the keys "icon", "title", "target" and "Id". Each
 * row opens its target through the host DrawerActivity, and the row whose Id equals the host's
 * screenName is selected and tinted.
 */
package ai.hera

import ai.hera.client.R
import ds.violin.v1.ui.binding.Screens
import ds.violin.v1.ui.binding.Screens.BindOptions
import ds.violin.v1.activity.core.RecyclerAttacher
import ds.violin.v1.view.binding.Navigation
import ds.violin.v1.AppGlobals
import ds.violin.v1.model.JSONEntity
import ds.violin.v1.app.violin.ViewHost
import ds.violin.v1.widget.adapter.SectionAdapter
import ds.violin.v1.model.modeling.ValueBinding
import ds.violin.v1.view.RecyclerViewHolder
import ai.hera.discovery.DiscoveryActivity
import ai.hera.facebook.FacebookSession
import ai.hera.personal.AccountActivity
import ai.hera.personal.AccountFragment
import ai.hera.personal.InterestedActivity
import ai.hera.personal.MyAppointmentsActivity
import android.app.Activity
import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.google.android.gms.analytics.HitBuilders

class SideNavigationFragment : ds.violin.v1.activity.BaseListActivity(), Screens
{
    override fun onRefresh()
    {
        // The adapter, layout manager and logout listener are set only while adapter is null.
        if (adapter == null)
        {
            adapter = NavigationAdapter(this)
            // The list is laid out vertically by a LinearLayoutManager built on the host activity,
            // which must be an Activity or the cast throws.
            itemListener = RecyclerAttacher(LinearLayoutManager(violinActivity as Activity))

            // The !! throws NullPointerException if the layout has no btn_logout view.
            val button = findViewById(R.id.btn_logout)!!
            button.setOnClickListener()
            {
                // The analytics event is sent before FacebookSession.logout() runs.
                TheApp.tracker.send(HitBuilders.EventBuilder().setCategory("android").setAction("logout_success").build())

                FacebookSession.logout()
            }
        }

        if (!isInitialized)
        {
            // The header container navigates to AccountActivity; this binding runs only before
            // initialization, so repeated refreshes do not bind it again.
            bindCurrent(Navigation(AccountActivity::class.java), R.id.container_list_header, BindOptions.NAVIGATE)
        }

        // When the app flags this screen for refresh, a loaded account is marked unloaded, so the
        // fetch below starts from an unloaded entity.
        if (AppGlobals.App.shouldRefresh(screenName) && account.isLoaded())
            account.setLoaded(false)

        // The callback reads fields from the account property itself rather than from the entity
        // parameter, and it binds the header only when e is null.
        fetchEntity("account", account)
        { entity, e ->
            if (e != null)
            {
                context?.let { ErrorHandler.showError(it, e, screenName, account) }
            }
            else
            {
                try
                {
                    // For example, lastName "B" and firstName "A" give "B, A".
                    val name = "${account["lastName"]}, ${account["firstName"]}"

                    bindCurrent(name, R.id.tv_username, BindOptions.TEXT)
                    bindCurrent(account["avatar"], R.id.iv_avatar, BindOptions.IMAGE)
                }
                catch (error:Throwable) { ds.violin.util.Logger.logException(error) }
            }
        }

        // The base refresh runs last, after the adapter and the account fetch are set up.
        super.onRefresh()
    }

    override var screenName:String = "side_navigation"


    override val layoutId: Int? = R.layout.side_navigation_fragment
    override fun canRefresh():Boolean = false
    override fun canLoadMore():Boolean = false
    override val listViewId: Int = R.id.lv_navigation

    // One entity, built with AccountFragment.AccountTask, serves both the fetch and the header
    // bindings.
    val account: JSONEntity = JSONEntity(AccountFragment.AccountTask())


    inner class NavigationAdapter(on: ViewHost) : SectionAdapter<List<Destination>, Destination>(on)
    {
        // The rows appear in this order; each Destination's last argument is the Id that is
        // compared with the host's screenName.
        private var items:List<Destination> = listOf(
                Destination(R.drawable.menu_home, R.string.menu_discovery, DiscoveryActivity::class.java, "discovery_activity"),
                Destination(R.drawable.heart_black, R.string.menu_favorites, InterestedActivity::class.java, "interested_activity"),
                Destination(R.drawable.menu_my_appointments, R.string.menu_myappointments, MyAppointmentsActivity::class.java, "my_appointments_activity"),
                Destination(R.drawable.menu_profile, R.string.menu_settings, AccountActivity::class.java, "account_activity"))

        /**
         * Lookup by position always throws; rows read the whole list through values instead.
         */
        override fun getItem(position: Int): Destination
        {
            throw UnsupportedOperationException()
        }

        // model exposing one menu entry by key
        override fun binding(position: Int, viewType: Int): ValueBinding<*, *> = object : ValueBinding<Destination, Any>
        {
            // The item is taken once, when the model is built; a later list set through values
            // does not change existing models. An index past the list end throws.
            private var item:Destination? = this@NavigationAdapter.values[position]

            // Setting data replaces the item that every later get() reads.
            override var data: Destination? get() = item

            set(value) { item = value }

            override fun has(key:String):Boolean = throw UnsupportedOperationException()

            // Unknown keys return null, and keys are case sensitive, so "id" is not the same as
            // "Id". Each branch dereferences item with !!, so a get() after data is set to null
            // throws.
            override fun get(key:String):Any? = when (key)
            {
                "target" -> item!!.target
                "Id" -> item!!.id
                "icon" -> item!!.iconRes
                "title" -> item!!.titleRes
                else -> null
            }
        }

        // Every row inflates side_navigation_row against the adapter's host.
        override fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder = object : RecyclerViewHolder(host, parent, R.layout.side_navigation_row)
        {
            override fun bind(model: ValueBinding<*, *>, position: Int, type: Int)
            {
                bindCurrent(model["icon"], R.id.iv_icon, BindOptions.IMAGE_RESOURCE)
                bindCurrent(model["title"], R.id.tv_title, BindOptions.TEXT_RESOURCE)
                // The host must be a DrawerActivity, or a click throws
                // ClassCastException.
                bindCurrent(View.OnClickListener { _ ->
                    (this@SideNavigationFragment.violinActivity as DrawerActivity).navigateTo(Navigation(model["target"] as Class<*>))}, 0, BindOptions.ON_CLICK)

                // A row is checked when its Id equals the host's screenName. For example, the discovery
                // row is checked when screenName is "discovery_activity".
                val isChecked = model["Id"]!! == this@SideNavigationFragment.violinActivity.screenName
                bindCurrent(isChecked, 0, BindOptions.SELECTED)

                if (isChecked)
                {
                    // The checked row's icon is tinted with the primary colour.
                    val iconView = rootView.findViewById<View>(R.id.iv_icon) as ImageView
                    DrawableCompat.setTint(iconView.drawable, ContextCompat.getColor(this@SideNavigationFragment.violinActivity as Context, R.color.primary))
                }
                else
                {
                    // Clearing the tint list matters because holders are reused: a row that was
                    // once checked would otherwise keep the primary tint.
                    val iconView = rootView.findViewById<View>(R.id.iv_icon) as ImageView
                    DrawableCompat.setTintList(iconView.drawable, null)
                }
            }
        }

        // values backs binding(), so assigning a new list affects only models built afterwards.
        override var values: List<Destination> get() = items

        set(value) { items = value }
    }
}
