package ai.hera

import ai.hera.client.R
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

class SideNavigationFragment : ds.violin.v1.a.c_2(), ds.violin.v1.f.a.c_2
{
    override fun g()
    {
        // The adapter, layout manager and logout listener are set only while D() returns null.
        if (D()==null)
        {
            a(NavigationAdapter(this))
            a(ds.violin.v1.a.a.j(LinearLayoutManager(aa() as Activity)))

            // Throws if the layout has no btn_logout view.
            val button = findViewById(R.id.btn_logout)!!
            button.setOnClickListener()
            {
                // The logout event is sent before FacebookSession.logout() runs, so it is recorded
                // even if logout throws.
                TheApp.tracker.send(HitBuilders.EventBuilder().setCategory("android").setAction("logout_success").build())

                FacebookSession.logout()
            }
        }

        if (!Y())
        {
            a(ds.violin.v1.f.a.b_2(AccountActivity::class.java), R.id.container_list_header, ds.violin.v1.f.a.c_2.n.w(), aa(), V()!!)
        }

        if (ds.violin.v1.b_2.b_4.b(j_()) && account.D_())
            account.a(false)

        a("account", account)
        { entity, e ->
            if (e != null)
            {
                // When the callback arrives with no context, the error is not shown.
                context?.let { ErrorHandler.showError(it, e, screenName, account) }
            }
            else
            {
                // Anything thrown while binding the name or avatar goes to the handler below
                // instead of escaping the callback.
                try
                {
                    // With lastName "Lee" and firstName "Ana" this gives "Lee, Ana".
                    val name = "${account.b("lastName")}, ${account.b("firstName")}"

                    a(name, R.id.tv_username, ds.violin.v1.f.a.c_2.n.b())
                    a(account.b("avatar"), R.id.iv_avatar, ds.violin.v1.f.a.c_2.n.n())
                }
                catch (error:Throwable) { ds.violin.v1.e.b.d.a.a(error) }
            }
        }

        super.g()
    }

    private var screenName:String = "side_navigation"

    override fun a(value:String) { screenName = value }

    override fun e_():Int? = R.layout.side_navigation_fragment
    override fun d_():Boolean = false
    override fun d():Boolean = false
    override fun f_():Int = R.id.lv_navigation

    val account:ds.violin.v1.d.b_2 = ds.violin.v1.d.b_2(AccountFragment.AccountTask())

    override fun j_():String = screenName

    inner class NavigationAdapter(on: ds.violin.v1.a.a.i) : ds.violin.v1.widget.b_2(on)
    {
        /**
         * List order is the order of the menu rows.
         */
        private var items:List<Destination> = listOf(
                Destination(R.drawable.menu_home, R.string.menu_discovery, DiscoveryActivity::class.java, "discovery_activity"),
                Destination(R.drawable.heart_black, R.string.menu_favorites, InterestedActivity::class.java, "interested_activity"),
                Destination(R.drawable.menu_my_appointments, R.string.menu_myappointments, MyAppointmentsActivity::class.java, "my_appointments_activity"),
                Destination(R.drawable.menu_profile, R.string.menu_settings, AccountActivity::class.java, "account_activity"))

        /**
         * Lookup by position always throws; rows read the whole list through b() instead.
         */
        override fun b(position: Int): Destination
        {
            throw UnsupportedOperationException()
        }

        // model exposing one menu entry by key
        override fun a(position: Int, viewType: Int): ds.violin.v1.d.b.i<*, *> = object : ds.violin.v1.d.b.i<Destination, Any>
        {
            // The item is taken once, when the model is built; a later list set through a(value)
            // does not change existing models. An index past the list end throws.
            private var item:Destination? = this@NavigationAdapter.b()[position]

            override fun b():Destination? = item

            override fun a(value:Destination?) { item = value }

            // Key checks are unsupported and always throw.
            override fun a(key:String):Boolean = throw UnsupportedOperationException()

            // Keys are case-sensitive ("Id", not "id"), and unknown keys give null. Every known
            // key throws if the item was set to null.
            override fun b(key:String):Any? = when (key)
            {
                "target" -> item!!.target
                "Id" -> item!!.id
                "icon" -> item!!.icon
                "title" -> item!!.title
                else -> null
            }
        }

        override fun a(parent: ViewGroup, viewType: Int): ds.violin.v1.f.a_2 = object : ds.violin.v1.f.a_2(F_(), parent, R.layout.side_navigation_row)
        {
            override fun a(model: ds.violin.v1.d.b.i<*, *>, position: Int, type: Int)
            {
                a(model.b("icon"), R.id.iv_icon, ds.violin.v1.f.a.c_2.n.l())
                a(model.b("title"), R.id.tv_title, ds.violin.v1.f.a.c_2.n.c())
                // The host must be an ActivityWithSideNavigation, or a click throws
                // ClassCastException.
                a(View.OnClickListener { _ ->
                    (this@SideNavigationFragment.aa() as ActivityWithSideNavigation).launchActivity(ds.violin.v1.f.a.b_2(model.b("target")!!))}, 0, ds.violin.v1.f.a.c_2.n.C())

                // A row is checked when its Id equals the host's j_(). For example, the discovery
                // row is checked when j_() returns "discovery_activity".
                val isChecked = model.b("Id")!! == this@SideNavigationFragment.aa().j_()
                a(isChecked, 0, ds.violin.v1.f.a.c_2.n.I())

                if (isChecked)
                {
                    val iconView = y_().findViewById<View>(R.id.iv_icon) as ImageView
                    DrawableCompat.setTint(iconView.drawable, ContextCompat.getColor(this@SideNavigationFragment.aa() as Context, R.color.primary))
                }
                else
                {
                    // Clears any tint that an earlier checked binding left on this icon.
                    val iconView = y_().findViewById<View>(R.id.iv_icon) as ImageView
                    DrawableCompat.setTintList(iconView.drawable, null)
                }
            }
        }

        override fun b():List<Destination> = items

        override fun a(value:List<Destination>) { items = value }
    }
}
