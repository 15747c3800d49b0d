package ai.hera.personal

import ai.hera.api.HeraApiService
import ds.violin.v1.activity.ViolinDialogFragment
import ds.violin.v1.data.AsyncLoader
import ds.violin.v1.http.Task
import org.json.simple.JSONObject

/**
 * The account part of AccountActivity; its loader fetches the personal info.
 */
class AccountFragment : ViolinDialogFragment() {
    override var screenName = "account_fragment"
    override val layoutId: Int? = null

    /**
     * Loads "account" (getPersonalInfo) and completes with its JSON object.
     */
    class AccountTask : AsyncLoader("account") {
        private var request: Task? = null

        override fun load(completion: (Any?, Throwable?) -> Unit) {
            request = HeraApiService().request("account", null)
            request!!.execute { response, error ->
                if (error != null) completion(null, error) else completion(response!!.body as JSONObject, null)
            }
        }

        override fun interrupt() {
            request?.interrupt()
            super.interrupt()
        }
    }
}
