/*
 * Runs a discovery screen that combines a base screen with a navigation drawer, location updates,
 * a connectivity watcher and a bottom sheet that expands from a tapped image. Every touch records
 * an offset that dispatchTouchEvent measures below the status bar and action bar. showSheet
 * reveals the sheet from the image's horizontal centre at that height and keeps the model it was
 * given. When the reveal animation ends, the service provider screen opens with that model. The
 * sheet is looked up only in the first onRefresh, so showSheet has no effect until a refresh has
 * run.
 */
package ai.hera.discovery

import ai.hera.BaseScreen
import ai.hera.DisplayUtils
import ai.hera.DrawerActivity
import ai.hera.TheApp
import ai.hera.client.R
import ai.hera.service.ServiceProviderActivity
import ai.hera.widget.SheetLayout
import android.Manifest
import android.location.Location
import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.view.Gravity
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationRequest
import ds.violin.v1.app.activity.ConnectivityHost
import ds.violin.v1.app.activity.LocationHost
import ds.violin.v1.model.entity.Model
import java.io.Serializable

/**
 * Several supertypes supply the same lifecycle and state members, so Kotlin requires these
 * overrides to name each implementation with super<...>, and the order of those calls is chosen
 * here.
 */
public class DiscoveryActivity : BaseScreen(), DrawerActivity,
        SheetLayout.OnFabAnimationEndListener, ConnectivityHost, LocationHost {

    override var noConnectionView: View? = null
    override var lastLocation: Location? = null
    override var currentLocation: Location? = null
    override var screenVisible: Boolean = true
    override var screenName: String = "discovery_activity"
    override val layoutId: Int? = R.layout.discovery_activity
    override val updateInterval: Long = 2000
    override val fastestInterval: Long = 1000
    override val requestCode: Int = 102
    override val permissions: Array<String> = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    override val locationRequests: MutableList<LocationRequest> = ArrayList<LocationRequest>()
    override val apis: MutableList<Api<*>> = ArrayList<Api<*>>()
    override var servicesAvailable: Boolean = false
    override var locationRequired: Boolean = true
    override var resolvingError: Boolean = false
    var sheetExpanded: Boolean = false
    override var apiClient: GoogleApiClient? = null
    override lateinit var drawerLayout: DrawerLayout
    override lateinit var drawerToggle: ActionBarDrawerToggle
    /**
     * Set only by showSheet, which is also the only place the animation listener is registered, so
     * onFabAnimationEnd always has the model from the latest reveal.
     */
    private var model: Model<*, *>? = null

    private var sheet: SheetLayout? = null
    private var touchX: Float = 0f
    /**
     * Rewritten on every touch, so the reveal starts at the height of the last touch, not at the
     * image's own height.
     */
    private var sheetOffsetY: Float = 0f

    /**
     * For example, an image at window x 100 with width 48 gives a revealX of 100 + 24 = 124.
     */
    fun showSheet(imageView: ImageView, model: Model<*, *>) {
        this.model = model
        val fabLocation = IntArray(2)
        imageView.getLocationInWindow(fabLocation)
        sheet?.setFab(imageView)
        sheet?.setFabAnimationEndListener(this)
        val revealX = (fabLocation[0] + imageView.width / 2).toFloat()
        sheet?.expandFab(revealX, sheetOffsetY, false)
    }

    public override fun onBackPressed() {
        // An open drawer takes the back press, so the screen is left only when the drawer is
        // closed.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START)
        } else {
            super.onBackPressed()
        }
    }

    public override fun onPause() {
        // Location updates stop before the base screen pauses; onResume runs the same steps in the
        // reverse order.
        super<LocationHost>.onPause()
        super<BaseScreen>.onPause()
    }

    override fun onResume() {
        super<BaseScreen>.onResume()
        super<LocationHost>.onResume()
    }

    override fun onCreate(bundle: Bundle?) {
        super<BaseScreen>.onCreate(bundle)
        super<LocationHost>.onCreate(bundle)
        super<ConnectivityHost>.onCreate(bundle)
    }

    override fun onRefresh() {
        // On the first refresh the sheet is still null, so this reset does nothing until a later
        // refresh.
        sheet?.reset()
        // The sheet lookup and the "discovery_open" event run only on a fresh open, not when the
        // content is refreshed.
        if (!isInitialized) {
            sheet = findViewById(R.id.bottom_sheet) as SheetLayout
            TheApp.tracker.send(HitBuilders.EventBuilder().setCategory("android").setAction("discovery_open").build())
        }
        // The drawer is set up again on every refresh, not only on the first one.
        setupDrawer()
        super<BaseScreen>.onRefresh()
    }

    // Keeps the last touch position, measured below the status bar and action bar,
    // as the origin for the sheet reveal.
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        touchX = event.x
        // For example, a touch at y 500 with a status bar of 72 and an action bar of 168 gives an
        // offset of 260. The !! below throws if the screen has no support action bar.
        sheetOffsetY = event.y - DisplayUtils.getStatusBarHeight(this)
        sheetOffsetY -= supportActionBar!!.height.toFloat()
        return super.dispatchTouchEvent(event)
    }

    override fun restoreState(savedInstanceState: Bundle) {
        super<LocationHost>.restoreState(savedInstanceState)
        super<BaseScreen>.restoreState(savedInstanceState)
    }

    override fun saveState(outState: Bundle) {
        super<LocationHost>.saveState(outState)
        super<BaseScreen>.saveState(outState)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Menu selections are handled by the drawer's navigation handler.
        return onNavigationItemSelected(item)
    }

    override fun onStart() {
        super<BaseScreen>.onStart()
        super<ConnectivityHost>.onStart()
    }

    override fun onStop() {
        super<BaseScreen>.onStop()
        super<ConnectivityHost>.onStop()
    }

    override fun onConnected() {
        super.onConnected()
        // The flag is set after the base handling has run and before onConnectedAction, so that
        // action can rely on it.
        servicesAvailable = true
        onConnectedAction()
    }

    override fun onLocationChanged(location: Location?) {
        super.onLocationChanged(location)
        if (location != null) {
            // A null location leaves the app-wide last location as it was.
            TheApp.setLastLocation(location)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Any?) {
        super<BaseScreen>.onActivityResult(requestCode, resultCode, data)
        super<LocationHost>.onActivityResult(requestCode, resultCode, data)
    }

    // Opens the service provider screen once the sheet reveal animation has finished.
    override fun onFabAnimationEnd() {
        // The model and a true flag go into one array, and the array is passed as a single
        // Serializable argument.
        violinActivity.openActivity(ServiceProviderActivity::class.java, arrayOf<Any?>(model, true) as Serializable)
    }
}
