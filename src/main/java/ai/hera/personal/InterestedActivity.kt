/*
 * Favourites screen with a drawer and a SheetLayout overlay. showSheet remembers the row's model
 * and asks the sheet to expand from the tapped icon. The sheet then calls onFabAnimationEnd, which
 * opens ServiceProviderActivity with the array of model and true as payload. onRefresh hides the
 * overlay and shows the icon again, finds the sheet the first time and sets up the drawer.
 */
package ai.hera.personal

import ai.hera.BaseScreen
import ai.hera.DrawerActivity
import ai.hera.client.R
import ai.hera.service.ServiceProviderActivity
import ai.hera.widget.SheetLayout
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import ds.violin.v1.model.modeling.ValueBinding
import java.io.Serializable

/**
 * The favourites screen (HomeActivity's base). A comment click on a row grows the sheet from its
 * icon and then opens the provider on the comments tab.
 */
open class InterestedActivity : BaseScreen(), DrawerActivity, SheetLayout.OnFabAnimationEndListener {

    override var screenName = "interested_activity"

    override val layoutId: Int? = R.layout.personal_interested_activity

    override lateinit var drawerLayout: DrawerLayout

    override lateinit var drawerToggle: ActionBarDrawerToggle

    override var noConnectionView: View? = null

    override var isConnected = true

    private var sheet: SheetLayout? = null
    /**
     * Set by showSheet and read only in onFabAnimationEnd, so a later showSheet replaces it.
     */
    private var model: ValueBinding<*, *>? = null

    fun showSheet(imageView: ImageView, model: ValueBinding<*, *>) {
        this.model = model
        val location = IntArray(2)
        imageView.getLocationInWindow(location)
        sheet?.setFab(imageView)
        sheet?.setFabAnimationEndListener(this)
        // x is the icon's horizontal centre and y its top edge, in window pixels: an icon at (40,
        // 300) and 48 wide gives (64, 300). animate is false, so the sheet calls onFabAnimationEnd
        // at once.
        sheet?.expandFab((location[0] + imageView.width / 2).toFloat(), location[1].toFloat(), false)
    }

    override fun onFabAnimationEnd() {
        openActivity(ServiceProviderActivity::class.java, arrayOf<Any?>(model, true) as Serializable)
    }

    override fun onRefresh() {
        // On the first refresh sheet is still null and this does nothing.
        sheet?.reset()
        if (!isInitialized)
            sheet = findViewById(R.id.bottom_sheet) as SheetLayout
        setupDrawer()
        super.onRefresh()
    }

    override fun onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START)
        else
            super.onBackPressed()
    }

    /**
     * Every option item is routed to onNavigationItemSelected instead of the base handler.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = onNavigationItemSelected(item)
}
