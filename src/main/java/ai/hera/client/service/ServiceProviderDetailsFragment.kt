/*
 * Shows one service provider's details as a header plus a list of its services.
 * ProviderDetailsLoader fetches the record for the hosting model's "_id", and
 * ServiceProviderAdapter stores it in details before passing its "services" array to the list.
 * onError fills the header from details, so it only has data once a load has succeeded. Picking
 * services shows or hides the done button, and picking a day opens the booking sheet. model and
 * details are saved into and restored from the state bundle, and model must be set before the
 * loader runs.
 */
package ai.hera.client.service

import ai.hera.AbsSelectItemFragment
import ai.hera.HeraUtils
import ai.hera.TheApp
import ai.hera.api.HeraApiService
import ai.hera.client.R
import ai.hera.service.ServiceProviderActivity
import ai.hera.widget.DaySelectionListener
import android.app.Fragment
import android.app.Activity
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.analytics.HitBuilders
import ds.violin.v1.activity.core.RecyclerAttacher
import ds.violin.v1.activity.core.ViewHost
import ds.violin.v1.loading.AsyncLoader
import ds.violin.v1.http.Task
import ds.violin.v1.model.entity.Entity
import ds.violin.v1.model.modeling.Modeling
import ds.violin.v1.model.modeling.ProviderDetails
import ds.violin.util.formatNumber
import ds.violin.v1.view.RecyclerViewHolder
import ds.violin.v1.view.binding.Screens
import ds.violin.v1.widget.ListAdapter
import org.json.simple.JSONArray
import org.json.simple.JSONObject
import java.io.Serializable

class ServiceProviderDetailsFragment
	: AbsSelectItemFragment("key"),
	  Screens {

	override val layoutId: Int? = R.layout.service_provider_details_fragment
	override var screenName = "service_provider_details_fragment"
	override val listViewId: Int = R.id.lv_services

	// Read by ProviderDetailsLoader for the "_id" to request; onRefresh takes it from
	// ServiceProviderActivity if restoreViolinState did not set it.
	private var model: Modeling<*, *>? = null
	// Set by ServiceProviderAdapter.onLoaded on each successful load and read by onError to build
	// the header.
	private var details: ProviderDetails? = null

	override val isListEmpty: Boolean
		get() = (adapter as ServiceProviderAdapter).values.isEmpty()

	override fun dispatchEvent(eventId: Int, viewId: Int, value: Any?) {
		super.dispatchEvent(eventId, viewId, value)
		// A true value redraws both selection sets and the list; any exception during the redraw
		// is swallowed.
		if (value is Boolean && value) {
			try {
				selectedToAdd.onRefresh()
				selectedToRemove.onRefresh()
				adapter?.notifyDataSetChanged()
			} catch (e: Throwable) {
				// ignored
			}

		}
	}

	override fun saveViolinState(outState: Bundle) {
		super.saveViolinState(outState)
		outState.putSerializable("data", details as Serializable?)
		outState.putSerializable("model", model as Serializable)
	}

	override fun restoreViolinState(savedInstanceState: Bundle) {
		super.restoreViolinState(savedInstanceState)
		model = savedInstanceState.getSerializable("model") as Modeling<*, *>
		details = savedInstanceState.getSerializable("data") as ProviderDetails?
	}

	override fun onRefresh() {
		// take the model from the hosting activity if it was not restored
		if (model == null) {
			model = (violinActivity as ServiceProviderActivity).model
		}
		// The adapter and listeners are built once, so later refreshes reuse them and only run
		// super.onRefresh.
		if (adapter == null) {
			adapter = ServiceProviderAdapter(this)
			itemListener = RecyclerAttacher(LinearLayoutManager(violinActivity as Activity))
			dateListener = object : DaySelectionListener {
				override fun onDaySelected() {
					// Uses the same "key" passed to the superclass constructor; the booking sheet
					// opens only when at least one entry is selected.
					val selected = dataStore["key"] as JSONArray
					if (selected.size != 0) {
						val fab = findViewById(R.id.fab_done) as FloatingActionButton
						(activity as ServiceProviderActivity).revealSheet(fab, dataStore)
						TheApp.tracker.send(HitBuilders.EventBuilder().setCategory("android").setAction("details_booking_open").build())
					}
				}
			}
		}
		super.onRefresh()
	}

	override fun updateCheckbox(values: JSONObject, position: Int, chk: View) {
		super.updateCheckbox(values, position, chk)
		// The button is visible exactly when selectedToAdd has items.
		val visibility = if (selectedToAdd.items.isEmpty()) View.GONE else View.VISIBLE

		val myFab = findViewById(R.id.fab_done) as FloatingActionButton
		// The scale animation plays only when visibility actually changes, so repeated checks do
		// not replay it.
		if (visibility == View.VISIBLE) {
			if (myFab.visibility != View.VISIBLE) {
				myFab.startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_fab_in))
			}
		} else {
			if (myFab.visibility != View.GONE && myFab.visibility != View.INVISIBLE) {
				myFab.startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_fab_out))
			}
		}
		findViewById(R.id.fab_done)!!.visibility = visibility

		// The selection event is sent only when chk is not selected at this point, labelled with
		// the service's "_id".
		if (!chk.isSelected)
			TheApp.tracker.send(HitBuilders.EventBuilder().setCategory("android").setAction("details_service_selected").setLabel(values["_id"] as String?).build())
	}

	override fun onError(e: Throwable?) {
		super.onError(e)

		// The header is filled only for a call without an error and after details has been loaded.
		if (e != null) return
		val data = this.details ?: return
		val headerHolder = adapter as ds.violin.v1.widget.adapter.HeaderFooterAdapter

		val location = data["location"] as JSONObject
		val loc = location["coordinates"] as JSONArray

		var manager = childFragmentManager

		// look among the child fragments first, then in the parent manager
		var f: Fragment? = manager.findFragmentById(R.id.fragment_map)
		if (f == null) {
			manager = fragmentManager
			f = manager.findFragmentById(R.id.fragment_map)
		}

		if (f != null) {
			(f as ServiceProviderMapFragment).showLocation(loc)
		}

		val openingHours = data["openingHours"] as JSONObject
		// An empty string from getTodayHours shows the closed icon.
		val timeStr = HeraUtils.getTodayHours(openingHours)

		// display today's time for provider
		if (timeStr == "") {
			bindValue(R.drawable.closed, R.id.iv_open, Screens.IMAGE_RESOURCE, this, headerHolder.headerView!!)
		}

		bindValue(timeStr, R.id.tv_open_time, Screens.TEXT, this, headerHolder.headerView!!)

		val address = data["address"] as JSONObject

		val rating = data["rating"] as Long?
		if (rating != null) {
			// Rating is divided by 20, so 90 shows as "4.5" and 80 gives "4.0", which shows as "4"
			// once the ".0" is removed; a missing rating hides both the text and its icon.
			val rate = formatNumber(rating / 20.0f, 1)
			val rateStr = rate.removeSuffix(".0")

			(headerHolder.headerView?.findViewById<View>(R.id.tv_rate) as? TextView)?.text = rateStr
		} else {
			headerHolder.headerView?.findViewById<View>(R.id.tv_rate)?.visibility = View.GONE
			headerHolder.headerView?.findViewById<View>(R.id.iv_rate)?.visibility = View.GONE
		}

		val hasPriceDifference = HeraUtils.hasDynamicPriceDifference(data.pricing!!)
		// INVISIBLE rather than GONE keeps the label's space in the header layout.
		headerHolder.headerView?.findViewById<View>(R.id.tv_dynamic_pricing)?.visibility = if (hasPriceDifference) View.VISIBLE else View.INVISIBLE

		// This runs after the closed icon is bound, so an open provider always ends with the open
		// icon; a missing flag counts as closed.
		val isOpen = data["isOpen"] as Boolean? ?: false
		if (isOpen)
			(headerHolder.headerView?.findViewById<View>(R.id.iv_open) as ImageView).setImageResource(R.drawable.open)

		bindValue(address["address"] as String, R.id.tv_address, Screens.TEXT, this, headerHolder.headerView!!)
		// City and country are filled into the R.string.city_country format in that order.
		bindValue(String.format(getString(R.string.city_country), address["city"] as String, address["country"] as String), R.id.tv_city_state, Screens.TEXT, this, headerHolder.headerView!!)

	}

	inner class ServiceProviderAdapter(on: ViewHost, dataLoader: ProviderDetailsLoader = ProviderDetailsLoader()) : ListAdapter(on, dataLoader) {

		override fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder = ServiceProviderServiceRow(host, parent)

		/**
		 * details must be assigned before super.onLoaded so that the header code in onError can
		 * read it; on error, null is passed on and details keeps its previous value.
		 */
		override fun onLoaded(data: Any?, e: Throwable?, completion: (data: Entity?, error: Throwable?) -> Unit) {

			if (e == null) {
				details = ProviderDetails(data as JSONObject)
			} else {
				super.onLoaded(null, e, completion)
				return
			}

			val services = details!!["services"] as JSONArray

			if (services.size == 0) {
			}

			super.onLoaded(services, e, completion)
		}
	}

	inner class ProviderDetailsLoader : AsyncLoader("service_provider_details") {

		/**
		 * model must already be set, since its "_id" is read with !!.
		 */
		override fun load(completion: (data: Any?, error: Throwable?) -> Unit) {
			// load provider details
			request = HeraApiService().request("provider_details", model!!["_id"])
			// Any error from the request or from parsing the body reaches completion as the error,
			// with null data.
			request!!.execute { response, error ->

				if (error != null) {
					completion(null, error)
					return@execute
				}

				try {

					// Only the first object of the response array is passed on as the provider
					// record.
					val data = (response!!.body as JSONArray)[0] as JSONObject
					val list = response.body as JSONArray?
					if (list != null && list.size > 0) {
						val details = list[0] as JSONObject
						val services = details["services"] as JSONArray?

						if (services != null && services.size == 0) {
						}
					}
					completion(data, null)
				} catch (e2: Throwable) {
					completion(null, e2)
				}
			}
		}

		/**
		 * Holds the in-flight task so interrupt can cancel it.
		 */
		private var request: Task? = null

		override fun interrupt() {
			// The HTTP task is cancelled before the loader's own interrupt runs.
			request?.interrupt()
			super.interrupt()
		}
	}
}
