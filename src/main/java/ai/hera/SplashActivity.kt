/*
 * Shows a splash screen for about SPLASH_DELAY_MS after the first refresh and then opens
 * HomeActivity. Lifecycle, state and result callbacks are forwarded to BaseActivity and to the
 * LocationHost or ConnectivityHost implementations, each chosen with super<...>. Navigation can be
 * requested from onRefresh() when servicesAvailable is true, from onConnected(), and from each
 * non-null location update. The navigationScheduled flag lets only the first of these post.
 * servicesAvailable is stored in preferences under "checkedLocation", so after one launch has
 * connected, later launches schedule navigation directly from onRefresh(). On the first run the
 * screen also sends a first-start analytics event.
 */
package ai.hera

import ai.hera.client.R
import android.Manifest
import android.content.Context
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.view.View
import android.widget.ImageView
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationRequest
import ds.violin.v1.app.activity.ConnectivityHost
import ds.violin.v1.app.activity.LocationHost
import ds.violin.v1.activity.BaseActivity
import ds.violin.v1.AppGlobals
import android.content.Intent

class SplashActivity : BaseActivity(), ConnectivityHost, LocationHost
{
    companion object
    {
        // This is the minimum splash time in milliseconds, measured from startTimeMillis.
        val SPLASH_DELAY_MS = 2000
    }

    // stateA backs resolvingError and stateB backs screenVisible.
    private var stateA  = false
    private var stateB  = false

    // The value -1 means the start time has not been taken yet.
    private var startTimeMillis= -1L
    private var navigationScheduled= false
    private var lastKnownLocation:Location? =null


    override fun onCreate(bundle: Bundle?)
    {
        // BaseActivity's onCreate runs first, then LocationHost's, then ConnectivityHost's.
        super<BaseActivity>.onCreate(bundle)
        super<LocationHost>.onCreate(bundle)
        super<ConnectivityHost>.onCreate(bundle)
    }

    override fun onStart()
    {
        super<BaseActivity>.onStart()
        super<ConnectivityHost>.onStart()
    }

    override fun onStop()
    {
        super<BaseActivity>.onStop()
        super<ConnectivityHost>.onStop()
    }

    override fun onResume()
    {
        super<BaseActivity>.onResume()
        super<LocationHost>.onResume()
    }

    override fun onPause()
    {
        // The pause order is the reverse of onResume(): LocationHost pauses before BaseActivity.
        super<LocationHost>.onPause()
        super<BaseActivity>.onPause()
    }

    override fun onRefresh()
    {
        if (!isInitialized)
        {
            val iconView = findViewById(R.id.iv_image) as ImageView
            // The splash image is tinted with the splash_title colour once, before initialization.
            DrawableCompat.setTint(iconView.drawable, ContextCompat.getColor(violinActivity as Context, R.color.splash_title))

            // A missing key counts as the first run, because the default is true. The flag is
            // written false before the event is sent, so the event goes out once per install of
            // these preferences.
            if (AppGlobals.App.getPreferences().getBoolean("firstRun", true))
            {
                val editor = AppGlobals.App.getPreferences().edit()
                editor.putBoolean("firstRun", false)
                editor.apply()

                TheApp.tracker.send(HitBuilders.EventBuilder().setCategory("android").setAction("app_first_start").build())
            }
        }

        // Set only once, so repeated calls to onRefresh() do not restart the splash delay.
        if (startTimeMillis==-1L)
            startTimeMillis = System.currentTimeMillis()

        super.onRefresh()

        // servicesAvailable is read back from preferences on every access.
        if (servicesAvailable)
            scheduleNavigateHome()
    }

    fun scheduleNavigateHome()
    {
        // onRefresh(), onConnected() and onLocationChanged() call this; only the first call posts a navigation.
        if (!navigationScheduled)
        {
            navigationScheduled = true

            // If scheduling happens 300 ms after the start, next is 2000 - 300 = 1700 ms. If 2500
            // ms have passed, next is -500, which is clamped to 1.
            var next = SPLASH_DELAY_MS - (System.currentTimeMillis() - startTimeMillis)

            if (next<1) next=1

            // Handler() binds to the calling thread's Looper and throws on a thread without one,
            // so this must be called from a looper thread such as the main thread.
            Handler().postDelayed(
            {
                // With no current activity, nothing opens, and navigationScheduled is cleared, as otherwise
                // no further navigation is posted.
                if (AppGlobals.App.getActivity()!=null)
                    openActivity(HomeActivity::class.java)
                else
                    navigationScheduled = false
            }, next)
        }
    }

    override var currentLocation: Location? = null
    set(location)
    {
        field = location
    }

    override var screenName: String = "splash_activity"


    override val layoutId: Int? = R.layout.splash_activity

    // Location request intervals are in milliseconds.
    override val updateInterval: Long = 500
    override val fastestInterval: Long = 200
    // This request code is used by the location flow.
    override val requestCode: Int = 102
    override val apis: MutableList<Api<*>> get() = apiList
    override var servicesAvailable: Boolean
    get() = loadServicesAvailable()
    set(value) = storeServicesAvailable(value)
    private fun loadServicesAvailable(): Boolean
    {
        // The stored flag defaults to false, and checkedLocation is overwritten to match it, so
        // the field always follows the preference.
        val cl = ds.violin.v1.util.PreferenceUtils.get(AppGlobals.App.getPreferences(), "checkedLocation", false) as Boolean
        if (cl!=checkedLocation)
            checkedLocation = cl
        return checkedLocation
    }


    override var screenVisible: Boolean
    get() = stateB
    set(value) { stateB = value }
    override var resolvingError: Boolean
    get() = stateA
    set(value) { stateA = value }

    // lastLocation is backed by lastKnownLocation, which is separate from currentLocation.
    override var lastLocation: Location?
    get() = lastKnownLocation
    set(w)
    {
        lastKnownLocation = w
    }

    // locationRequired is backed by locationEnabled, which starts true.
    override var locationRequired: Boolean
    get() = locationEnabled
    set(value)
    {
        locationEnabled = value
    }

    private fun storeServicesAvailable(value: Boolean)
    {
        checkedLocation = value
        // The value is persisted so that loadServicesAvailable() reads it on later launches.
        val editor = AppGlobals.App.getPreferences().edit()
        // The flag is written with apply(), which commits to disk asynchronously.
        ds.violin.v1.util.PreferenceUtils.put(editor, "checkedLocation", checkedLocation)
        editor.apply()
    }

    override var apiClient: GoogleApiClient? = null
    set(client)
    {
        field = client
    }

    override fun onLocationChanged(location: Location?)
    {
        super<LocationHost>.onLocationChanged(location)

        // A null location is ignored and does not trigger navigation.
        if (location!=null)
        {
            TheApp.lastLocation = location
            // The location is stored both in the TheApp.lastLocation property and through
            // setLastLocation().
            TheApp.setLastLocation(location)

            scheduleNavigateHome()
        }
    }

    override fun restoreState(savedInstanceState: Bundle)
    {
        // LocationHost restores its state before BaseActivity does, matching the order used in
        // saveState().
        super<LocationHost>.restoreState(savedInstanceState)

        super<BaseActivity>.restoreState(savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Any?)
    {
        super<BaseActivity>.onActivityResult(requestCode, resultCode, data)
        super<LocationHost>.onActivityResult(requestCode, resultCode, data)
    }

    override fun onConnectionFailed(result: ConnectionResult)
    {
        super<LocationHost>.onConnectionFailed(result)
    }

    override fun saveState(outState: Bundle)
    {
        super<LocationHost>.saveState(outState)
        super<BaseActivity>.saveState(outState)
    }

    private var checkedLocation = false
    private var locationEnabled = true

    // servicesAvailable is set before scheduling, so it reads true from then on.
    override fun onConnected() { super<LocationHost>.onConnected(); servicesAvailable = true; onConnectedAction(); scheduleNavigateHome() }
    // These members only forward to LocationHost's implementations.
    override fun createLocationRequest(): LocationRequest = super<LocationHost>.createLocationRequest()
    override fun onConnected(connectionHint: Bundle?) = super<LocationHost>.onConnected(connectionHint)
    override fun onConnectedAction() = super<LocationHost>.onConnectedAction()

    // Both coarse and fine location permissions are requested.
    override val permissions:Array<String> = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    override val locationRequests: MutableList<LocationRequest> = arrayListOf()
    private val apiList:MutableList<Api<*>> = arrayListOf()
}
