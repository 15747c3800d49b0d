/*
 * Turns a started Play services client into location updates for the screen. onCreate adds the
 * location API and a default request, so it must run before ConnectivityHost.onCreate builds the
 * client. onResume, once the client is connected, asks for permissions and then starts every
 * request, and onPause removes them. The implementing class must also be a ConnectivityHost, a
 * ViewHost, a Context and an Activity, as the casts assume. Updates land in currentLocation and
 * the connect-time fix in lastLocation. resolvingError, kept across recreation, stops a second
 * resolution from starting.
 */
package ds.violin.v1.app.activity

import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.support.v4.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import ds.violin.v1.app.violin.ViewHost

/**
 * A ConnectivityHost activity that follows the device location: once the client is connected and
 * the [permissions] are granted, each of [locationRequests] delivers updates while the screen is
 * visible.
 */
interface LocationHost : GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    var currentLocation: Location?

    var lastLocation: Location?

    val updateInterval: Long

    val fastestInterval: Long

    /** Request code of the resolution started for a failed connection. */
    val requestCode: Int

    val permissions: Array<String>

    val locationRequests: MutableList<LocationRequest>

    var servicesAvailable: Boolean

    /**
     * Both locationRequired and screenVisible must be true for startUpdates to request anything.
     */
    var locationRequired: Boolean

    var resolvingError: Boolean

    var screenVisible: Boolean

    fun onCreate(savedInstanceState: Bundle?) {
        val apis = (this as ConnectivityHost).apis
        // The contains check keeps a repeated call from adding the API twice.
        if (!apis.contains(LocationServices.API)) apis.add(LocationServices.API)
        // A request built from updateInterval and fastestInterval is added only when the host
        // supplied none.
        if (locationRequests.isEmpty()) locationRequests.add(createLocationRequest())
        // This reads the same value as restoreState, so a resolution already under way before
        // recreation is not started again.
        if (savedInstanceState != null) resolvingError = savedInstanceState.getBoolean(RESOLVING_KEY, false)
    }

    fun onResume() {
        screenVisible = true
        // Updates start only from here; onConnected reads the last location but starts none.
        if (client()?.isConnected == true) onConnectedAction()
    }

    fun onPause() {
        screenVisible = false
        val client = client()
        // Removing by this listener stops the updates of every request in locationRequests at
        // once.
        if (client != null && client.isConnected) LocationServices.FusedLocationApi.removeLocationUpdates(client, this)
    }

    fun restoreState(savedInstanceState: Bundle) {
        resolvingError = savedInstanceState.getBoolean(RESOLVING_KEY, false)
    }

    fun saveState(outState: Bundle) {
        outState.putBoolean(RESOLVING_KEY, resolvingError)
    }

    /** The resolution of a failed connection ended; on success the client connects again. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Any?) {
        if (requestCode != this.requestCode) return
        // This is cleared for any result, so after a cancelled resolution the next failure can
        // start a new one.
        resolvingError = false
        val client = client()
        // It reconnects only when the resolution succeeded and no connection is up or under way.
        if (resultCode == Activity.RESULT_OK && client != null && !client.isConnected && !client.isConnecting)
            client.connect()
    }

    override fun onConnected(connectionHint: Bundle?) {
        onConnected()
    }

    /** Takes the last known location when the location permissions are granted. */
    fun onConnected() {
        val client = client() ?: return
        // One granted permission is enough here; getLastLocation may return null when no fix is
        // known.
        if (granted()) lastLocation = LocationServices.FusedLocationApi.getLastLocation(client)
    }

    /** Asks for the permissions if needed, then starts the location updates. */
    fun onConnectedAction() {
        // checkPermissions returns true when every permission is already granted, so updates start
        // now. Otherwise the callback starts them once every requested permission is granted; an
        // empty result array counts as refused.
        val ready = (this as ViewHost).checkPermissions("location", permissions) { _, results ->
            if (results.isNotEmpty() && results.all { it == PackageManager.PERMISSION_GRANTED }) startUpdates()
        }
        if (ready) startUpdates()
    }

    override fun onConnectionSuspended(cause: Int) {
        servicesAvailable = false
    }

    override fun onConnectionFailed(result: ConnectionResult) {
        // A resolution is already showing, and its outcome arrives in onActivityResult.
        if (resolvingError) return
        if (result.hasResolution()) {
            try {
                // The flag is set before starting so that a failure reported meanwhile does not
                // open a second resolution.
                resolvingError = true
                result.startResolutionForResult(this as Activity, requestCode)
            } catch (e: IntentSender.SendIntentException) {
                // The resolution could not be started, so it tries to connect again.
                resolvingError = false
                client()?.connect()
            }
        } else {
            // No resolution exists, so the services are marked unavailable and nothing retries.
            servicesAvailable = false
        }
    }

    override fun onLocationChanged(location: Location?) {
        currentLocation = location
    }

    fun createLocationRequest(): LocationRequest = LocationRequest.create()
            .setInterval(updateInterval)
            .setFastestInterval(fastestInterval)
            .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)

    private fun client(): GoogleApiClient? = (this as? ConnectivityHost)?.apiClient

    /**
     * This is true as soon as any one of the permissions is granted, for example one of two.
     */
    private fun granted(): Boolean = permissions.any {
        ContextCompat.checkSelfPermission(this as Context, it) == PackageManager.PERMISSION_GRANTED
    }

    private fun startUpdates() {
        val client = client() ?: return
        // Any of these guards can stop it: for example, a permission callback arriving after
        // onPause finds screenVisible false and requests nothing.
        if (!locationRequired || !screenVisible || !client.isConnected) return
        for (request in locationRequests) LocationServices.FusedLocationApi.requestLocationUpdates(client, request, this)
    }
}

/**
 * This is the bundle key shared by onCreate, restoreState and saveState.
 */
private const val RESOLVING_KEY = "violin_resolving_error"
