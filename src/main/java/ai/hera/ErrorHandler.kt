/*
 * Logs the throwable and shows a toast. UnauthorizedException logs out of FacebookSession and
 * shows no toast; any other message is parsed as JSON, and error.code picks the text.
 */
package ai.hera

import ai.hera.api.UnauthorizedException
import ai.hera.facebook.FacebookSession
import android.content.Context
import android.widget.Toast
import org.json.JSONObject

object ErrorHandler { fun showError(context: Context, throwable: Throwable?, screenName: String, entity: Any): Unit = with(context) {
    ds.violin.util.Logger.logException(throwable)
    try {
        val ex = throwable?.message
        if (throwable is UnauthorizedException) {
            FacebookSession.logout()
        } else if (ex != null) {
            // The message must be JSON shaped as {"error":{"message","type","code"}} with string
            // values; bad JSON, a missing key or a wrong type throws and ends in the generic
            // "Error" toast.
            val obj = JSONObject(ex)
            val err = obj.get("error") as JSONObject
            val msg = err.get("message") as String
            val type = err.get("type") as String
            val code = err.get("code") as String
            when (code) {
                "NOT-AVAILABLE" -> Toast.makeText(this, "The interval not available", Toast.LENGTH_LONG).show()
                "PAST_TIME" -> Toast.makeText(this, "The interval has finished", Toast.LENGTH_LONG).show()
                else -> Toast.makeText(this, "Error", Toast.LENGTH_LONG).show()
            }
        } else {
            Toast.makeText(this, "Error", Toast.LENGTH_LONG).show()
        }
    } catch (ex: Exception) {
        Toast.makeText(this, "Error", Toast.LENGTH_LONG).show()
    }
}
}
