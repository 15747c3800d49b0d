/*
 * Builds a Play services client in onCreate from whatever apis holds at that moment, connects it
 * in onStart and disconnects it in onStop. APIs added after onCreate are not in the client, and
 * before onCreate the start and stop calls do nothing.
 */
package ds.violin.v1.app.activity

import android.content.Context
import android.os.Bundle
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.GoogleApiClient

/** An activity with a Play services client built from [apis], connected while it is started. */
interface ConnectivityHost {

    var apiClient: GoogleApiClient?

    val apis: MutableList<Api<*>>

    @Suppress("UNCHECKED_CAST")
    fun onCreate(savedInstanceState: Bundle?) {
        val builder = GoogleApiClient.Builder(this as Context)
        for (api in apis) builder.addApi(api as Api<Api.ApiOptions.NotRequiredOptions>)
        // The host receives connection callbacks only if it implements these listener interfaces
        // itself, as LocationHost does.
        if (this is GoogleApiClient.ConnectionCallbacks) builder.addConnectionCallbacks(this)
        if (this is GoogleApiClient.OnConnectionFailedListener) builder.addOnConnectionFailedListener(this)
        apiClient = builder.build()
    }

    fun onStart() {
        apiClient?.connect()
    }

    fun onStop() {
        apiClient?.disconnect()
    }
}
