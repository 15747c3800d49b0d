/*
 * Shows the user's appointments as a list of collapsible rows and deletes the expanded one through
 * a menu action. The fragment tracks the expanded row in openedRow. That index controls whether
 * the delete menu item is visible, which row bind expands, and which item the delete request
 * targets. Deleting puts the appointment id into a DataLoader whose DeleteAppointmentLoader sends
 * the request, and the completion callback registered in onRefresh removes the row. Each
 * AppointmentViewHolder animates its details container's height with a Scroller, reposting itself
 * through a Handler, and an id asked for before the list is loaded waits in pendingAppointmentId
 * until onAdapterReady.
 */
package ai.hera.personal

import ai.hera.personal.DeleteAppointmentsDialog as DeleteAppointmentDialog
import ai.hera.DisplayUtils
import ai.hera.ErrorHandler
import ai.hera.api.HeraApiService
import ai.hera.client.R
import ai.hera.dialogs.LoadingDialog
import ds.violin.v1.AppGlobals
import ds.violin.v1.activity.BaseListActivity
import ds.violin.v1.activity.core.RecyclerAdapter
import ds.violin.v1.activity.core.RecyclerListing
import ds.violin.v1.activity.core.ViewHost
import ds.violin.v1.loading.AsyncLoader
import ds.violin.v1.http.Task
import ds.violin.v1.model.DataLoader
import ds.violin.v1.model.entity.Entity
import ds.violin.v1.model.modeling.JSONModel
import ds.violin.v1.model.modeling.Model
import ds.violin.util.Logger
import ds.violin.v1.viewholder.RecyclerViewHolder
import ds.violin.v1.viewholder.binding.Navigation
import ds.violin.v1.viewholder.binding.Screens
import ds.violin.v1.widget.ListAdapter
import org.json.simple.JSONArray
import org.json.simple.JSONObject
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Scroller
import android.widget.TextView
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import ds.violin.v1.ui.binding.Screens.BindOptions
import ds.violin.v1.activity.core.RecyclerAttacher
import ds.violin.v1.model.modeling.ValueBinding

class MyAppointmentsFragment : BaseListActivity() {
    /**
     * Holds the "appointmentId" parameter of the delete request and is passed both to loadEntity
     * and to the API request.
     */
    val loader = DataLoader(DeleteAppointmentLoader())
    /**
     * Index of the next upcoming appointment, set in onAdapterReady. Rows at or after it are
     * tinted with the primary color and earlier rows with the subtext color.
     */
    var selectedPosition = 0
    /**
     * Position of the expanded row, or null when every row is collapsed. It survives recreation
     * through saveViolinState and restoreViolinState.
     */
    var openedRow: Int? = null
    var pendingAppointmentId: String? = null
    var deleteMenuItem: MenuItem? = null
        private set
    /**
     * Maps each position to the holder last bound to it, so scrollToOpenedRow can reach the holder
     * of the currently expanded row and collapse it.
     */
    val rowHolders = HashMap<Int, AppointmentViewHolder>()
    /**
     * Fixed when the fragment is created, so "upcoming" is judged against that moment rather than
     * the time of each load.
     */
    private var referenceDate: Date = Date()

    override var screenName: String = "my_appointments_fragment"
    override val layoutId: Int? = R.layout.personal_appointments_fragment
    override val listViewId: Int = R.id.lv_list
    override val emptyViewId: Int? = R.id.list_empty
    override val loadingViewId: Int? = R.id.loading
    override fun canLoadMore() = false
    override fun canRefresh() = false

    companion object {
        const val DELETE_TAG = "DELETE_APPOINTMENT"
    }

    init {
        // Needed so onCreateOptionsMenu is called and the delete item gets added.
        setHasOptionsMenu(true)
    }

    // index of the earliest appointment that starts after the reference date, 0 if there is none
    fun findNextAppointmentIndex(jsonArray: JSONArray): Int {
        // Keeps the earliest start seen so far that is still after referenceDate. For example,
        // with a noon reference and start times of 9:00, 15:00 and 13:00, the result is index 2;
        // if every start is in the past, it stays 0.
        var nextDate: Date? = null
        var nextIndex = 0
        for (i in 0..jsonArray.size - 1) {
            val fromTime = DisplayUtils.parseIsoDate((jsonArray[i] as JSONObject)["fromTime"] as String)
            // Uses a strict comparison, so of two equal start times the first index wins.
            if (fromTime.after(referenceDate) && (nextDate == null || nextDate.after(fromTime))) {
                nextIndex = i
                nextDate = fromTime
            }
        }
        return nextIndex
    }

    override fun saveViolinState(outState: Bundle) {
        super.saveViolinState(outState)
        // Stored as a boxed Int? through putSerializable, so a null value, meaning no row is open,
        // is also restored as null.
        outState.putSerializable("opened_row", openedRow)
    }

    override fun restoreViolinState(savedInstanceState: Bundle) {
        super.restoreViolinState(savedInstanceState)
        openedRow = savedInstanceState.getSerializable("opened_row") as Int?
    }

    /**
     * When the list is loaded, looks the id up under "_id" and expands that row. If the id is not
     * in the list, it keeps the id pending and reloads the adapter. If the list is not loaded yet,
     * it only stores the id for onAdapterReady.
     */
    fun openAppointment(appointmentId: String) {
        val appointmentsAdapter = adapter as AppointmentsAdapter?
        if (appointmentsAdapter != null && appointmentsAdapter.isLoaded()) {
            pendingAppointmentId = null
            var position: Int? = null
            for ((index, item) in appointmentsAdapter.values.withIndex()) {
                if (item is JSONObject && item["_id"] == appointmentId) {
                    position = index
                    break
                }
            }
            if (position != null) {
                openedRow = position
                deleteMenuItem?.isVisible = true
                // Rebinding makes the matched row's bind call setExpanded(true, false), so it
                // opens without animation.
                appointmentsAdapter.notifyDataSetChanged()
                recyclerView.scrollToPosition(position)
                return
            }
            pendingAppointmentId = appointmentId
            appointmentsAdapter.invalidate()
            onRefresh()
            return
        }
        pendingAppointmentId = appointmentId
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // The menu item id reuses the drawable resource id, which is what onOptionsItemSelected
        // compares against.
        deleteMenuItem = menu?.add(0, R.drawable.ic_action_delete, 0, R.string.delete_appointment)
        deleteMenuItem?.setIcon(R.drawable.ic_action_delete)
        deleteMenuItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        // Visible only while a row is expanded, matching the later updates wherever openedRow
        // changes.
        deleteMenuItem?.isVisible = openedRow != null

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Delete only opens the confirmation dialog when a row is expanded; the dialog gets this
        // fragment as owner.
        return if(item?.itemId == R.drawable.ic_action_delete && openedRow != null){
            val fragment = showDialog(DeleteAppointmentDialog::class.java, DELETE_TAG) as DeleteAppointmentDialog
            fragment.owner = this
            true
        }else {
            super.onOptionsItemSelected(item)
        }
    }

    inner class AppointmentsAdapter(on: ViewHost, dataLoader: AppointmentsLoader = AppointmentsLoader()) : ListAdapter(on, dataLoader) {

        override fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
            return AppointmentViewHolder(host, parent)
        }
    }

    /**
     * Registers the completion callback for the "delete_appointment" entity on every refresh, does
     * the one-time list setup, and then shows a loading dialog if a delete is still running.
     */
    override fun onRefresh() {
        loadEntity("delete_appointment", loader, { entity: Entity, e: Throwable? ->
            dismissByTag("LOADING_DIALOG")
            if (e != null) {
                // Without a context the error is dropped, because ErrorHandler needs a host to
                // show it.
                val host = context ?: return@loadEntity
                ErrorHandler.showError(host, e, screenName, loader)
                return@loadEntity
            }

            (adapter as AppointmentsAdapter).remove(openedRow!!)
            adapter!!.notifyDataSetChanged()
            // After the last appointment is deleted, the empty view is shown.
            if(adapter!!.count() == 0){
                bindCurrent(true, R.id.list_empty, BindOptions.VISIBILITY)
            }
            openedRow = null
            deleteMenuItem?.isVisible = false

            return@loadEntity
        })
        // The list listener, adapter and progress bar tint are set up only once.
        if (!isInitialized) {
            val layoutManager = LinearLayoutManager(violinActivity as Context)
            setItemListener(object : RecyclerAttacher(layoutManager) {
                override fun handleView(item: Any?, view: View, position: Int, on: ViewHost): Any? {
                    return super.handleView(item, view, position, on)
                }

                override fun onAdapterReady(adapter: RecyclerAdapter) {
                    // Computed first, so the scroll below and the rows' tinting use the next
                    // upcoming appointment.
                    selectedPosition = findNextAppointmentIndex((adapter as AppointmentsAdapter).values)
                    super.onAdapterReady(adapter)
                    // With nothing pending, the list scrolls to the next upcoming appointment;
                    // otherwise the pending appointment is opened instead.
                    if (pendingAppointmentId == null) {
                        recyclerView.scrollToPosition(selectedPosition)
                    } else {
                        openAppointment(pendingAppointmentId!!)
                        pendingAppointmentId = null
                    }
                }
            })
            if (adapter == null) {
                adapter = AppointmentsAdapter(this)
            }
            val progressBar = findViewById(R.id.loading_progress_bar) as ProgressBar
            progressBar.indeterminateDrawable.setColorFilter(
                    ContextCompat.getColor(violinActivity as Context, R.color.primary), PorterDuff.Mode.SRC_IN)
        }
        deleteMenuItem?.isVisible = openedRow != null
        // A dialog shown before recreation is found again by tag and pointed at this fragment
        // instance.
        val deleteDialog = fragmentManager.findFragmentByTag(DELETE_TAG) as DeleteAppointmentDialog?
        deleteDialog?.owner = this
        super.onRefresh()
        // Covers a delete still running after recreation; the completion callback dismisses this
        // dialog by the same tag.
        if (loader.isLoading()) {
            val loadingDialog = showDialog(LoadingDialog::class.java, "LOADING_DIALOG") as LoadingDialog
            loadingDialog.setMessage(getString(R.string.deleting_appointment))
        }
    }

    override fun onError(error: Throwable?) {
        if(error != null){
            val host = context ?: return
            // Non-null errors go to ErrorHandler together with the adapter; a null error falls
            // back to the default handling.
            ErrorHandler.showError(host, error, screenName, adapter!!)
        } else {
            super.onError(error)
        }
    }

    /**
     * Does nothing unless a row is expanded. It clears the stored "delete_appointment" entity and
     * then calls onRefresh, which calls loadEntity under the same key.
     */
    fun deleteAppointment(){
        if(openedRow != null){
            val item = (adapter as AppointmentsAdapter).getItem(openedRow!!) as JSONObject
            loader.put("appointmentId", item["_id"])
            removeEntityById("delete_appointment")

            onRefresh()
        }
    }


    /**
     * Sends the delete request with the parameters in loader. On success it completes with
     * loader's own JSON, and the response value itself is ignored.
     */
    inner class DeleteAppointmentLoader : AsyncLoader() {
        /**
         * Kept so that interrupt can stop a request already in flight.
         */
        private var task: Task? = null


        override fun load(completion: (Any?, Throwable?) -> Unit) {
            task = HeraApiService().request("delete_appointment", loader)
            task!!.execute { _, error ->
                if (error != null) {
                    completion(null, error)
                    return@execute
                }

                completion(loader.toJsonObject(), null)
            }
        }

        override fun interrupt() {
            task?.interrupt()
            super.interrupt()
        }
    }


    /**
     * Binds one appointment row and animates the height of its details container; as a Runnable it
     * steps its own animation.
     */
    inner class AppointmentViewHolder(on: ViewHost, parent: ViewGroup, layoutResId: Int = R.layout.personal_appointments_row) : RecyclerViewHolder(on, parent, layoutResId), Runnable {
        lateinit var layoutParams: ViewGroup.LayoutParams
        lateinit var container: View
        /**
         * expandedHeight is the measured natural height; currentHeight is the height applied now;
         * targetHeight is where the animation ends.
         */
        private var expandedHeight: Int = 0
        private var currentHeight: Int = 0
        private var targetHeight: Int = 0
        private val scroller = Scroller(violinActivity as Context)
        private val handler = Handler()

        override fun bind(m: ValueBinding<*, *>, position: Int, section: Int) {
            val icon = rootView.findViewById(R.id.iv_calendar) as ImageView
            if(position >= selectedPosition) {
                DrawableCompat.setTint(icon.drawable, ContextCompat.getColor(violinActivity as Context, R.color.primary))
                (rootView.findViewById(R.id.tv_day) as TextView).setTextColor(ContextCompat.getColor(context, R.color.primary))
            } else {
                DrawableCompat.setTint(icon.drawable, ContextCompat.getColor(violinActivity as Context, R.color.subtext))
                (rootView.findViewById(R.id.tv_day) as TextView).setTextColor(ContextCompat.getColor(context, R.color.subtext))
            }

            // Registers this holder under its position for scrollToOpenedRow.
            rowHolders[position] = this
            container = rootView.findViewById(R.id.container_details)
            layoutParams = container.layoutParams
            // AT_MOST measure spec bounded by the screen width
            container.measure(View.MeasureSpec.AT_MOST + AppGlobals.App.widthPixels, View.MeasureSpec.UNSPECIFIED)
            expandedHeight = container.measuredHeight
            // Reset before setExpanded without animation, which sets the final height right away.
            currentHeight = 0

            setExpanded(openedRow == position, false)

            // The previously opened row collapses first, while openedRow still names it, and then
            // the clicked row is toggled. For example, with row 2 open, clicking row 5 collapses 2
            // and expands 5; clicking 5 again collapses 5 and clears openedRow.
            bindCurrent({
                scrollToOpenedRow()
                if (openedRow == position) {
                    openedRow = null
                    deleteMenuItem?.isVisible = false
                } else {
                    openedRow = position
                    deleteMenuItem?.isVisible = true
                    setExpanded(true, true)
                }
            }, R.id.container_row, BindOptions.ON_CLICK)

            val calendar = Calendar.getInstance()
            calendar.time = DisplayUtils.parseIsoDate(m["fromTime"] as String)
            val locale = Locale.getDefault()

            val dayName = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, locale)
            val month = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, locale).toUpperCase(locale)
            val day = calendar.get(Calendar.DAY_OF_MONTH)


            bindCurrent(day, R.id.tv_day, BindOptions.TEXT)
            bindCurrent(dayName, R.id.tv_day_name, BindOptions.TEXT)
            bindCurrent(month, R.id.tv_month, BindOptions.TEXT)

            // Captured before the durations are added below, because calendar is then moved on to
            // the end time.
            val from = calendar.time

            bindCurrent(SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT).format(from), R.id.tv_from_time, BindOptions.TEXT)

            val services = (m as JSONModel)["services"] as JSONArray

            try {
                val s = m["services"] as JSONArray
                var totalDuration: Long = 0L
                // Service durations are added as minutes. For example, 30 and 45 give 75, so a
                // 10:00 start shows an 11:15 end; any missing or mistyped value leaves tv_to_time
                // unset and is only logged.
                for(se in s){
                    totalDuration += (se as JSONObject)["duration"] as Long
                }

                calendar.add(Calendar.MINUTE, totalDuration.toInt())
                bindCurrent(SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT).format(calendar.time), R.id.tv_to_time, BindOptions.TEXT);
            }catch (all: Exception){
                Logger.debug("IZEEE", all.toString())
            }

            val provider = m["serviceProvider"] as JSONObject

            bindCurrent(provider["name"], R.id.tv_provider, BindOptions.TEXT)

            val address = provider["address"] as JSONObject
            bindCurrent(address["address"], R.id.tv_address, BindOptions.TEXT)

            // When discount is 0 the regular price is shown, otherwise discountPrice.
            val p = if(m["discount"] as Long == 0L) m["price"] as JSONObject else m["discountPrice"] as JSONObject
            bindCurrent(DisplayUtils.formatPrice(p), R.id.tv_price, BindOptions.TEXT)

            // Exactly one service shows its name; any other count, zero included, shows the
            // multiple_services string.
            if(services.size == 1) {
                val service = services[0] as JSONObject
                bindCurrent(service["name"], R.id.tv_service, BindOptions.TEXT)
            }else {
                bindCurrent(R.string.multiple_services, R.id.tv_service, BindOptions.TEXT_RESOURCE)
            }

            bindCurrent({
                try {
                    val loc = provider["location"] as JSONObject
                    val coords = loc["coordinates"] as JSONArray
                    // The coordinates are read as [longitude, latitude], so index 1 is the
                    // latitude. Locale.ENGLISH keeps a decimal point in the geo URI.
                    val lat = coords[1].toString().toDouble()
                    val lng = coords[0].toString().toDouble()

                    val uri = String.format(Locale.ENGLISH, "geo:%f,%f", lat, lng)
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                    activity.startActivity(intent)
                }catch(all: Throwable) {}
            }, R.id.btn_map, BindOptions.ON_CLICK)

            bindCurrent(Navigation(RatingActivity::class.java, m as Serializable), R.id.btn_rate, BindOptions.NAVIGATE)

            val categories = provider["categories"] as JSONArray
            // Only the provider's first category is shown.
            val category = categories[0] as JSONObject
            bindCurrent(category["name"], R.id.tv_category, BindOptions.TEXT)
        }

        /**
         * When animated, starts the Scroller from the current height to the target and runs the
         * first step now. For example, going from 0 to 120 passes a delta of 120.
         */
        fun setExpanded(expanded: Boolean, anim: Boolean) {
            targetHeight = if(expanded) expandedHeight else 0
            if (anim) {
                scroller.startScroll(0, currentHeight, 0, targetHeight - currentHeight)
                run()
            } else {
                // Ends a running animation, so its posted run lands on this height and stops.
                scroller.forceFinished(true)
                currentHeight = targetHeight;
                layoutParams.height = currentHeight
                container.layoutParams = layoutParams
                container.requestLayout()
            }
        }

        /**
         * While the scroller is running, each step reads currY and posts itself again. Once it
         * finishes, the height snaps to targetHeight and no further step is posted.
         */
        override fun run() {
            if (scroller.isFinished) {
                currentHeight = targetHeight
            }else {
                scroller.computeScrollOffset()
                currentHeight = scroller.currY
                handler.post(this)
            }
            layoutParams.height = currentHeight
            container.layoutParams = layoutParams
            container.requestLayout()
        }

        /**
         * Collapses the expanded row with animation, but only when its position lies within the
         * visible range; otherwise its row is left as is.
         */
        fun scrollToOpenedRow() {
            if (openedRow != null) {
                val lm = recyclerView.layoutManager as LinearLayoutManager
                if (openedRow!! - lm.findFirstVisibleItemPosition() >= 0 && openedRow!! <= lm.findLastVisibleItemPosition()) {
                    val holder = rowHolders[openedRow!!]!!
                    holder.setExpanded(false, true)
                }
            }
        }
    }
}
