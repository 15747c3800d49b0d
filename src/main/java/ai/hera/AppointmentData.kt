/*
 * Pulls appointmentId and type from a JSON object string, each null if absent, parsing data once
 * per field; isEnabled is stored as given.
 */
package ai.hera

import org.json.simple.JSONObject
import java.io.Serializable

class AppointmentData(data: String, val isEnabled: Boolean): Serializable {
    val appointmentId: String?
    val type: String?

    init {
        appointmentId = (org.json.simple.JSONValue.parse(data) as JSONObject)["appointmentId"] as String?
        type = (org.json.simple.JSONValue.parse(data) as JSONObject)["type"] as String?
    }
}
