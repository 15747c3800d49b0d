/*
 * Shows the account's first and last name in two text fields and saves edits to them. Each refresh
 * asks for the account through AccountTask and binds firstName and lastName on success. It also
 * asks for the set_account entity, whose SaveTask posts whatever update holds. The done item
 * copies both fields into update, drops set_account and refreshes, so onRefresh asks for
 * set_account again with the new names. Failures of either load go to ErrorHandler while the
 * fragment still has a context.
 */
package ai.hera.personal

import ai.hera.ErrorHandler
import ai.hera.api.HeraApiService
import ai.hera.client.R
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.widget.TextView
import ds.violin.v1.activity.ViolinDialogFragment
import ds.violin.v1.data.AsyncLoader
import ds.violin.v1.http.Task
import ds.violin.v1.model.JSONEntity
import ds.violin.v1.ui.binding.Screens.BindOptions
import org.json.simple.JSONObject

/**
 * The account part of AccountActivity: shows the personal info and saves the edited names.
 */
class AccountFragment : ViolinDialogFragment() {
    override var screenName = "account_fragment"
    override val layoutId: Int? = R.layout.personal_account_fragment

    /**
     * Filled by AccountTask with the account JSON object; its firstName and lastName values are
     * bound after each successful fetch.
     */
    val account = JSONEntity(AccountTask())
    /**
     * Holds the fields SaveTask sends; it must be filled before that task's load runs, as the done
     * item does.
     */
    val update = JSONEntity(SaveTask())

    init {
        // Without this the fragment is never asked for the options menu, so the done item would
        // not appear.
        setHasOptionsMenu(true)
    }

    override fun onRefresh() {
        fetchEntity("account", account) { _, e ->
            if (e != null) {
                // context is null once the fragment is detached; the error is then dropped instead
                // of shown.
                context?.let { ErrorHandler.showError(it, e, screenName, account) }
            } else {
                bindCurrent(account["firstName"], R.id.et_first_name, BindOptions.TEXT)
                bindCurrent(account["lastName"], R.id.et_last_name, BindOptions.TEXT)
            }
        }
        loadEntity("set_account", update) { _, e ->
            if (e != null) context?.let { ErrorHandler.showError(it, e, screenName, update) }
        }
        super.onRefresh()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // The done item's id is the drawable resource id, which onOptionsItemSelected matches
        // against.
        val item = menu?.add(0, R.drawable.ic_action_done, 0, R.string.label_done)
        item?.setIcon(R.drawable.ic_action_done)
        item?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId != R.drawable.ic_action_done) return super.onOptionsItemSelected(item)
        // Clearing first drops keys left from an earlier save, so only the two current names are
        // posted.
        update.clear()
        update.put("firstName", (findViewById(R.id.et_first_name) as TextView).text.toString())
        update.put("lastName", (findViewById(R.id.et_last_name) as TextView).text.toString())
        // Removing the entity before onRefresh lets the loadEntity call there take set_account up
        // again, now with the typed names.
        removeEntityById("set_account")
        onRefresh()
        return true
    }

    /**
     * Loads "account" (getPersonalInfo) and completes with its JSON object.
     */
    class AccountTask : AsyncLoader("account") {
        private var request: Task? = null

        override fun load(completion: (Any?, Throwable?) -> Unit) {
            // A new service request on each load; the account request sends no params.
            request = HeraApiService().request("account", null)
            // response is taken as present whenever error is null, and its body must be a
            // JSONObject.
            request!!.execute { response, error ->
                if (error != null) completion(null, error) else completion(response!!.body as JSONObject, null)
            }
        }

        /**
         * Cancels the HTTP task if one was started, then runs the loader's own interrupt.
         */
        override fun interrupt() {
            request?.interrupt()
            super.interrupt()
        }
    }

    /** Posts update as "set_account" (setPersonalInfo). */
    inner class SaveTask : AsyncLoader("set_account") {
        /**
         * Inner, unlike AccountTask, because load reads the fragment's update.
         */
        private var request: Task? = null

        override fun load(completion: (Any?, Throwable?) -> Unit) {
            // update is sent as the request's params, as it stands at the moment load runs.
            request = HeraApiService().request("set_account", update)
            request!!.execute { response, error ->
                if (error != null) completion(null, error) else completion(response!!.body, null)
            }
        }

        override fun interrupt() {
            request?.interrupt()
            super.interrupt()
        }
    }
}
