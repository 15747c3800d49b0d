/*
 * Adapts an HTTP callback to a loader completion, so a failure and a malformed body both reach it
 * as an error.
 */
package ai.hera.personal

import ds.violin.v1.http.ResponseHolder
import ds.violin.util.Logger
import org.json.simple.JSONArray

// Hands the loaded intervals, or the failure, to the loader's completion.
internal class IntervalsCallback(private val completion: (Any?, Throwable?) -> Unit) : (ResponseHolder?, Throwable?) -> Unit {

    override fun invoke(f: ResponseHolder?, e: Throwable?) {

        if(e != null)  {
            Logger.error("get_intervals", e.message ?: "")
            completion(null, e)
        } else {
            try {
                // A null response or a body that is not an array throws here and is passed on as
                // the error.
                val intervals = f!!.body as JSONArray
                completion(intervals, null)
            } catch (so: Throwable) {
                completion(null, so)
            }
        }
    }
}
