/*
 * Shows a dialog where the user rates the service provider of the one appointment held in model,
 * and submits that rating through the "set_rating" API call. The done menu item fills the shared
 * request with the provider id and a rate on a 0..100 scale, then onRefresh runs RatingSubmitter
 * through loadEntity. On success the rate is stored in preferences under the appointment id and
 * the activity finishes. Later refreshes find that stored rate, lock the bar to it and hide the
 * done item. model is kept across state saves under the "service_provider" key.
 */
package ai.hera.personal

import ai.hera.DisplayUtils
import ai.hera.ErrorHandler
import ai.hera.TheApp
import ai.hera.api.HeraApiService
import ai.hera.client.R
import ai.hera.dialogs.LoadingDialog
import com.google.android.gms.analytics.HitBuilders
import ds.violin.v1.AppGlobals
import ds.violin.v1.activity.ViolinDialogFragment
import ds.violin.v1.binding.types.Screens
import ds.violin.util.showToast
import ds.violin.v1.loader.AsyncLoader
import ds.violin.v1.http.Task
import ds.violin.v1.model.Request
import ds.violin.v1.model.modeling.JSONModel
import ds.violin.v1.model.modeling.Modeling
import ds.violin.v1.preferences.SharedPrefs
import org.json.simple.JSONArray
import org.json.simple.JSONObject
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.widget.RatingBar
import java.io.Serializable
import ds.violin.v1.ui.binding.Screens.BindOptions
import ds.violin.v1.util.PreferenceUtils
import ds.violin.v1.model.modeling.JsonValueBinding

class RatingFragment : ViolinDialogFragment() {
    init {
        setHasOptionsMenu(true)
    }

    /**
     * Sets model from the result of super.wrapState but returns the argument unchanged.
     */
    override fun wrapState(serializable: Serializable?): Serializable? {
        val wrapState = super.wrapState(serializable)
        model = wrapState as Modeling<*, *>
        return serializable
    }

    override fun saveViolinState(outState: Bundle) {
        super.saveViolinState(outState)

        outState.putSerializable("service_provider", model as Serializable)
    }

    override fun restoreViolinState(savedInstanceState: Bundle) {
        super.restoreViolinState(savedInstanceState)

        model = savedInstanceState.getSerializable("service_provider") as Modeling<*, *>
    }

    override var screenName: String = "rating_fragment"

    override val layoutId: Int? = R.layout.rating_service_provider_fragment

    /**
     * Shared by three parts: the menu handler fills it, RatingSubmitter sends it and returns it as
     * its result, and the success callback reads "rate" from it.
     */
    val request = Request(RatingSubmitter())

    private var submitItem: MenuItem? = null

    /**
     * Rate found in preferences for this appointment on each refresh; a non-null value means the
     * appointment was already rated.
     */
    private var savedRating: Long? = null

    override fun onRefresh() {
        // The loading dialog is dismissed in both outcomes. An error is shown through
        // ErrorHandler, while success stores the rate and finishes the activity.
        loadEntity("set_rating", request) { data, result ->
            dismissByTag("LOADING_DIALOG")

            if (result != null) {
                context?.let { ErrorHandler.showError(it, result, screenName, request) }
            } else {
                showToast(activity, R.string.thank_for_rating)

                // remember the rating locally, keyed by the appointment id
                run {
                    val savedRatings = SharedPrefs.get(
                            AppGlobals.App.getPreferences(),
                            "saved_ratings",
                            HashMap<String, Long>()
                    ) as HashMap<String, Long>
                    // Keyed by the appointment _id, the same key onRefresh uses later to restore
                    // the rating.
                    val providerId = (model!!["_id"] as String)
                    val rate = request["rate"] as Long
                    savedRatings.put(providerId, rate)
                    SharedPrefs.put(AppGlobals.App.getEditor(), "saved_ratings", savedRatings)
                    AppGlobals.App.getEditor().apply()
                }

                activity.finish()
            }
        }

        // Binding runs only until the fragment is initialized; any exception while reading model
        // fields skips the rest of this block.
        if (!isInitialized) {
            try {
                val sp = model!!["serviceProvider"] as JSONObject
                bindCurrent(sp["avatar"], R.id.iv_provider_image, BindOptions.IMAGE)
                bindCurrent(String.format(getString(R.string.rate_provider), sp["name"] as String), R.id.tv_provider_rate, BindOptions.TEXT)
                bindCurrent(sp["name"], R.id.tv_provider, BindOptions.TEXT)

                val services = model!!["services"] as JSONArray
                val discount = model!!["discount"] as Long

                // A discount of 0 shows price; any other value shows discountPrice.
                val price = if (discount == 0L) model!!["price"] as JSONObject else model!!["discountPrice"] as JSONObject

                bindCurrent(DisplayUtils.formatPrice(price), R.id.tv_price, BindOptions.TEXT)

                // One service shows its name; zero or several show the multiple_services text.
                if (services.size == 1) {
                    val service = services[0] as JSONObject
                    bindCurrent(service["name"], R.id.tv_service, BindOptions.TEXT)
                } else {
                    bindCurrent(R.string.multiple_services, R.id.tv_service, BindOptions.TEXT_RESOURCE)
                }

                val specs = sp["categories"] as JSONArray
                // Only the provider's first category is shown.
                val spec = specs[0] as JSONObject
                bindCurrent(spec["name"], R.id.tv_category, BindOptions.TEXT)

                val tracker = TheApp.tracker
                tracker.send(HitBuilders.EventBuilder().setCategory("android").setAction("appointment_summary_open").setLabel(model!!["_id"] as String?).build())
            } catch(e: Throwable) {

            }
        }

        super.onRefresh()

        // The loading dialog stays up while the submit is in flight; the loadEntity callback
        // dismisses it by the same tag.
        if (request.isLoading) {
            val pd = showDialog(LoadingDialog::class.java, "LOADING_DIALOG") as LoadingDialog
            pd.setMessage(getString(R.string.saving_account))
        }

        val savedRatings = PreferenceUtils.get(AppGlobals.App.getPreferences(), "saved_ratings", HashMap<String, Long>()) as HashMap<String, Long>

        savedRating = savedRatings.get(model!!["_id"] as String)

        // The menu may not exist yet, so onCreateOptionsMenu applies the same visibility rule.
        submitItem?.isVisible = savedRating == null

        // The stored rate is on the 0..100 scale, so 80 shows as 4 stars, and the bar becomes
        // read-only.
        if (savedRating != null) {
            (findViewById(R.id.rb_rate_provider) as RatingBar).rating = (savedRating!!/20).toFloat()
            (findViewById(R.id.rb_rate_provider) as RatingBar).setIsIndicator(true)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // The drawable id also serves as the item id that onOptionsItemSelected matches.
        submitItem = menu?.add(0, R.drawable.ic_action_done, 0, "SUBMIT")
        submitItem?.setIcon(R.drawable.ic_action_done)
        submitItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

        submitItem?.isVisible = savedRating == null

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.drawable.ic_action_done -> {
                request.clear()
                request.put("serviceProviderId", (model as JsonValueBinding)["serviceProviderId"])
                // toLong truncates, so 3.5 stars becomes 3 and is sent as 60.
                val rating = (findViewById(R.id.rb_rate_provider) as RatingBar).rating.toLong()

                // stars are sent on a 0..100 scale
                request.put("rate", rating * 20)

                // Drops the earlier "set_rating" entry before onRefresh calls loadEntity again
                // with that id and the filled request.
                removeEntityById("set_rating")
                onRefresh()

                val tracker = TheApp.tracker
                tracker.send(HitBuilders.EventBuilder().setCategory("android").setAction("appointment_summary_rating").setValue((request["rate"] as Long)).setLabel(request["rate"].toString()).build())
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private var model: Modeling<*, *>? = null

    inner class RatingSubmitter() : AsyncLoader() {
        private var request: Task? = null

        override fun load(completion: (Any?, Throwable?) -> Unit) {
            // Sends the fragment's request map as the body; on success the same map goes to
            // completion instead of the response.
            request = HeraApiService().request("set_rating", this@RatingFragment.request)
            request!!.execute({ board, error ->
                if (error != null) {
                    completion.invoke(null, error)
                } else {
                    completion.invoke(this@RatingFragment.request, null)
                }
            })
        }

        override fun interrupt() {
            request?.interrupt()

            super.interrupt()
        }
    }
}
