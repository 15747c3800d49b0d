package ai.hera

import ai.hera.client.R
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
import ds.violin.v1.a.a.e
import ds.violin.v1.a.a.g
import ds.violin.v1.activity.a_2

class SplashActivity : a_2(), e,g
{
    companion object
    {
        // Minimum time in milliseconds before HomeActivity opens, counted from startTimeMillis.
        val SPLASH_DELAY_MS = 2000
    }

    private var stateA  = false
    private var stateB  = false
    private var apiClient: GoogleApiClient?   = null

    private var startTimeMillis= -1L
    private var navigationScheduled= false
    private var currentLocation:Location? =null
    private var lastKnownLocation:Location? =null


    override fun onCreate(bundle: Bundle?)
    {
        super<a_2>.onCreate(bundle)
        super<g>.onCreate(bundle)
        super<e>.onCreate(bundle)
    }

    override fun onStart()
    {
        super<a_2>.onStart()
        super<e>.onStart()
    }

    override fun onStop()
    {
        super<a_2>.onStop()
        super<e>.onStop()
    }

    override fun onResume()
    {
        super<a_2>.onResume()
        super<g>.onResume()
    }

    override fun onPause()
    {
        super<g>.onPause()
        super<a_2>.onPause()
    }

    override fun g()
    {
        if (!Y())
        {
            val iconView = findViewById<View>(R.id.iv_image) as ImageView
            DrawableCompat.setTint(iconView.drawable, ContextCompat.getColor(aa() as Context, R.color.splash_title))

            // A missing key counts as a first run. The flag is cleared before the event is sent,
            // so later starts skip the event.
            if (ds.violin.v1.b_2.b_4.f().getBoolean("firstRun", true))
            {
                val editor = ds.violin.v1.b_2.b_4.f().edit()
                editor.putBoolean("firstRun", false)
                editor.apply()

                TheApp.tracker.send(HitBuilders.EventBuilder().setCategory("android").setAction("app_first_start").build())
            }
        }

        // Set only once, so repeated calls to g() do not restart the splash delay.
        if (startTimeMillis==-1L)
            startTimeMillis = System.currentTimeMillis()

        super.g()

        // If a location check was stored on an earlier run, navigation is scheduled without
        // waiting for a location.
        if (n())
            scheduleNavigateHome()
    }

    fun scheduleNavigateHome()
    {
        // g(), c() and s() all call this method, and only the first call posts a navigation.
        if (!navigationScheduled)
        {
            navigationScheduled = true

            // At 600 ms after start, next is 1400. Past 2000 ms, or with startTimeMillis still -1,
            // next goes below 1 and is raised to 1.
            var next = SPLASH_DELAY_MS - (System.currentTimeMillis() - startTimeMillis)

            if (next<1) next=1

            Handler().postDelayed(
            {
                // If b() is null here, nothing opens, and because navigationScheduled stays true,
                // no further navigation is posted.
                if (ds.violin.v1.b_2.b_4.b()!=null)
                    a(HomeActivity::class.java)
            }, next)
        }
    }

    override fun a(location: Location?)
    {
        currentLocation = location
    }

    private var screenName:String = "splash_activity"

    override fun a(value:String) { screenName = value }

    override fun e_():Int? = R.layout.splash_activity

    override fun q_():Long = 500
    override fun d():Long = 200
    override fun r_():Int = 102
    override fun i():Array<String> = permissions
    override fun j():Location?   = currentLocation
    override fun k():Location?   = lastKnownLocation
    override fun l():MutableList<LocationRequest> = locationRequests
    override fun q():MutableList<Api<*>> = apiList
    override fun r():GoogleApiClient? = apiClient
    override fun j_():String = screenName
    override fun n_():Boolean = stateB
    override fun o():Boolean = stateA
    override fun n():Boolean
    {
        // The stored value, which defaults to false, overrides the field.
        val cl = ds.violin.v1.c.a_2.a(ds.violin.v1.b_2.b_4.f(), "checkedLocation", false) as Boolean
        if (cl!=checkedLocation)
            checkedLocation = cl
        return checkedLocation
    }

    override fun m():Boolean = locationEnabled

    override fun e(value:Boolean) { stateB = value }
    override fun d(value:Boolean) { stateA = value }

    override fun b(w:Location?)
    {
        lastKnownLocation = w
    }

    override fun b_(value:Boolean)
    {
        locationEnabled = value
    }

    override fun a_(value:Boolean)
    {
        checkedLocation = value
        // The value is persisted so that n() reads it on later launches.
        val editor = ds.violin.v1.b_2.b_4.f().edit()
        ds.violin.v1.c.a_2.a(editor, "checkedLocation", checkedLocation)
        editor.apply()
    }

    override fun a(client:GoogleApiClient?)
    {
        apiClient = client
    }

    override fun c(location:Location?)
    {
        super<g>.c(location)

        // Null locations neither update TheApp.lastLocation nor trigger navigation.
        if (location!=null)
        {
            TheApp.lastLocation = location

            scheduleNavigateHome()
        }
    }

    override fun b(savedInstanceState:Bundle)
    {
        super<g>.b(savedInstanceState)

        super<a_2>.b(savedInstanceState)
    }

    override fun a(i1:Int, i2:Int, o:Any?)
    {
        super<a_2>.a(i1, i2, o)
        super<g>.a(i1, i2, o)
    }

    override fun a(result:ConnectionResult)
    {
        super<g>.a(result)
    }

    override fun c(outState:Bundle)
    {
        super<g>.c(outState)
        super<a_2>.c(outState)
    }

    private var checkedLocation = false
    private var locationEnabled = true

    override fun x() = super<g>.x()
    // a_(true) runs before scheduling, so n() returns true from then on.
    override fun s() { super<g>.s(); a_(true); y(); scheduleNavigateHome() }
    override fun z() = super<g>.z()
    override fun u() = super<g>.u()
    override fun v() = super<g>.v()
    override fun A() = super<g>.A()
    override fun w():LocationRequest  = super<g>.w()
    override fun a(savedState:Bundle?) = super<g>.a(savedState)
    override fun y() = super<g>.y()

    private val permissions:Array<String> = arrayOf("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION")
    private var locationRequests:MutableList<LocationRequest> = arrayListOf()
    private val apiList:MutableList<Api<*>> = arrayListOf()
}
