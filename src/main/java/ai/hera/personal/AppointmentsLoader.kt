/*
 * Fetches the appointment list through the "get_appointments" API call. It passes the list to the
 * completion callback sorted by TimeIntervalComparator, or passes the error instead. interrupt
 * cancels the pending request.
 */
package ai.hera.personal

import ai.hera.DisplayUtils
import ai.hera.api.HeraApiService
import ds.violin.v1.loader.AsyncLoader
import ds.violin.v1.http.Task
import org.json.simple.JSONArray
import org.json.simple.JSONObject
import java.util.ArrayList
import java.util.Collections
import java.util.Date

class AppointmentsLoader() : AsyncLoader() {
    private var request: Task? = null
    private var nearestIndex = 0

    fun sortAppointments(jsonArray: JSONArray): JSONArray {
        val unsorted = ArrayList<JSONObject>()
        var minDate: Date? = null
        val now = Date()

        // An empty array gives an empty range here, so the result is empty and nearestIndex keeps
        // its earlier value.
        for (i in 0..jsonArray.size - 1) {
            val item = jsonArray[i] as JSONObject
            val itemDate = DisplayUtils.parseIsoDate((item["fromTime"] as String))

            // Tracks the earliest fromTime that is still in the future; the index it records
            // refers to the unsorted input, not the sorted result.
            if (itemDate.after(now) && (minDate == null || minDate.after(itemDate))) {
                nearestIndex = i
                minDate = itemDate
            }

            unsorted.add(jsonArray[i] as JSONObject)
        }

        Collections.sort(unsorted, TimeIntervalComparator())

        val sorted = JSONArray()
        sorted.addAll(unsorted)

        return sorted
    }

    override fun load(completion: (Any?, Throwable?) -> Unit) {
        request = HeraApiService().request("get_appointments", null)
        request!!.execute({ task, error ->
            if (error != null) {
                completion.invoke(null, error)
            } else {
                completion.invoke(sortAppointments(task!!.body as JSONArray), null)
            }
        })
    }

    override fun interrupt() {
        request?.interrupt()

        super.interrupt()
    }
}
