/*
 * Opens ServiceProviderMapActivity with the second provider from the server's state and checks
 * that the map camera is centred on that provider's location.
 */
package ai.hera.service

import ai.hera.HeraTestApi
import ai.hera.client.R
import ai.hera.client.service.ServiceProviderMapFragment
import android.content.Intent
import com.google.android.gms.maps.model.LatLng
import ds.violin.v1.model.modeling.JsonValueBinding
import org.json.simple.JSONArray
import org.json.simple.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServiceProviderMapActivityTest {
    @Test
    fun mapShowsProviderLocation() {
        val server = HeraTestApi.signIn()
        val provider = (server.state()["providers"] as JSONArray)[1] as JSONObject
        // JSONObject(provider) is a HashMap copy, so the activity gets its own map wrapped in a
        // JsonValueBinding.
        val activity = Robolectric.buildActivity(ServiceProviderMapActivity::class.java,
                Intent().putExtra("transport-data", JsonValueBinding(JSONObject(provider)))).setup().get()
        val map = (activity.fragmentManager.findFragmentById(R.id.fragment_map) as ServiceProviderMapFragment).map
        val coordinates = (provider["location"] as JSONObject)["coordinates"] as JSONArray
        // The coordinates follow GeoJSON order, longitude then latitude, so index 1 is the
        // latitude of the LatLng.
        assertEquals(LatLng(coordinates[1] as Double, coordinates[0] as Double), map.cameraPosition.target)
    }
}
