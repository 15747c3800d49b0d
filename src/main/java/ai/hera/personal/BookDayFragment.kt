/*
 * Shows one day's bookable time intervals as a selectable list inside a BookAppointmentActivity.
 * The intervals come from the timeIntervals setter or, when they are absent or empty, from the
 * activity's getDayList for this fragment's position. onRefresh hands them to BookTimeAdapter,
 * whose BookDataSource returns them at once. BookTimeRowHolder binds each row and reads and writes
 * the activity's shared itemHolder entry "selected_interval" on click. position and dateCal
 * survive recreation through the saved Bundle.
 */
package ai.hera.personal

import ai.hera.ErrorHandler
import ai.hera.client.R
import android.app.Activity
import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import org.json.simple.JSONArray
import org.json.simple.JSONObject
import ds.violin.v1.activity.BaseListActivity
import ds.violin.v1.activity.core.RecyclerAttacher
import ds.violin.v1.activity.core.ViewHost
import ds.violin.v1.data.source.DataSource
import ds.violin.v1.http.Task
import ds.violin.v1.model.entity.Model
import ds.violin.v1.viewholder.RecyclerViewHolder
import ds.violin.v1.viewholder.binding.Screens
import ds.violin.v1.widget.ListAdapter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import ds.violin.v1.ui.binding.Screens.BindOptions

class BookDayFragment : BaseListActivity() {
    override var screenName = "book_day_fragment"
    override val layoutId: Int? = R.layout.personal_book_day_fragment
    override val listViewId = R.id.lv_list
    override val emptyViewId: Int? = R.id.list_empty
    override val loadingViewId: Int? = R.id.loading

    /**
     * Set by newInstance or restoreViolinState; it is lateinit, so saveViolinState throws if
     * neither has run first.
     */
    lateinit var dateCal: Calendar

    /**
     * Index of this day in the activity's selector, -1 until assigned; it is passed to getDayList
     * and selectFragmentItem.
     */
    var position: Int = -1

    // Written directly by onRefresh() so that loading the list does not go through the refreshing setter
    private var intervals: JSONArray? = null

    /**
     * Assigning stores the intervals, marks an existing adapter as not loaded so the list reloads,
     * and refreshes at once; before any adapter exists, onRefresh creates one.
     */
    var timeIntervals: JSONArray?
        get() = intervals
        set(value) {
            intervals = value
            if (getAdapter() != null) {
                (getAdapter() as BookTimeAdapter).setLoaded(false)
            }
            onRefresh()
        }

    override fun isViolinReady(): Boolean {
        // The list stays not ready until some interval array, even an empty one, has been
        // assigned.
        return super.isViolinReady() && timeIntervals != null
    }

    override fun saveViolinState(outState: Bundle) {
        super.saveViolinState(outState)
        // Both values are stored as Serializable under keys that restoreViolinState reads back
        // with the same names.
        outState.putSerializable("position_in_selector", position)
        outState.putSerializable("date_cal", dateCal)
    }

    override fun restoreViolinState(savedInstanceState: Bundle) {
        super.restoreViolinState(savedInstanceState)
        // These casts throw if the bundle lacks either key, so restoring works only on a bundle
        // written by saveViolinState.
        position = savedInstanceState.getSerializable("position_in_selector") as Int
        dateCal = savedInstanceState.getSerializable("date_cal") as Calendar
    }

    override fun canLoadMore() = isRefreshing

    override fun canRefresh() = isLoadingMore

    override fun onRefresh() {
        // The progress bar is tinted only while the list is not yet initialized.
        if (!isInitialized) {
            (findViewById(R.id.loading_progress_bar) as ProgressBar).indeterminateDrawable
                    .setColorFilter(ContextCompat.getColor(violinActivity as Context, R.color.primary), PorterDuff.Mode.SRC_IN)
        }
        // The adapter and its layout manager are created lazily on the first refresh and reused
        // afterwards.
        if (getAdapter() == null) {
            setAdapter(BookTimeAdapter(this))
            setItemListener(RecyclerAttacher(LinearLayoutManager(violinActivity as Activity)))
        }
        // An empty array counts as missing, so a day with no intervals asks the activity again on
        // every refresh.
        if (intervals == null || intervals!!.isEmpty()) {
            intervals = (violinActivity as BookAppointmentActivity).getDayList(position)
        }
        // The base refresh runs only after intervals is filled, because BookDataSource.load reads
        // timeIntervals.
        super.onRefresh()
    }

    override val isListEmpty: Boolean get() {
        // The adapter is cast here, so this must not be read before onRefresh has created it.
        return (getAdapter() as BookTimeAdapter).values.size == 0
    }

    override fun onError(e: Throwable?) {
        if (e != null) {
            // A real error is shown through ErrorHandler only while the fragment has a context;
            // without one, nothing is shown.
            context?.let { ErrorHandler.showError(it, e, screenName, getAdapter()!!) }
        } else {
            super.onError(e)
        }
    }

    private var isLoadingMore = false
    private var isRefreshing = false

    /**
     * Every item is given TYPE_TIME, so BookTimeRowHolder builds the rows; any other type would
     * get the blank EmptyRowHolder.
     */
    inner class BookTimeAdapter(on: ViewHost) : ListAdapter(on, BookDataSource()) {
        override fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
            return when (viewType) {
                TYPE_TIME -> BookTimeRowHolder(host, parent)
                else -> EmptyRowHolder(host, parent)
            }
        }

        override fun getItemViewType(position: Int, section: Int): Int {
            return TYPE_TIME
        }
    }

    inner class BookTimeRowHolder(on: ViewHost, parent: ViewGroup, layoutRes: Int = R.layout.personal_book_time_row) : RecyclerViewHolder(on, parent, layoutRes) {
        override fun bind(model: Model<*, *>, position: Int, type: Int) {
            // Checked icon
            val drawable = (rootView.findViewById(R.id.iv_checked) as ImageView).drawable
            DrawableCompat.setTint(drawable, ContextCompat.getColor(violinActivity as Context, R.color.primary))

            // Time
            bindCurrent(SimpleDateFormat("HH:mm").format(model["fromTime"] as Date), R.id.tv_start, BindOptions.TEXT)
            // Both bounds must be Date values in the model, and each is shown in 24-hour HH:mm, so
            // 14:05 rather than 2:05 PM.
            bindCurrent(SimpleDateFormat("HH:mm").format(model["toTime"] as Date), R.id.tv_end, BindOptions.TEXT)

            // Discount
            bindCurrent(model["discount"].toString() + "%", R.id.tv_discount, BindOptions.TEXT)

            // No discount
            bindCurrent(model["discount"] == 0L, R.id.tv_discount, BindOptions.GONE)

            // Checkbox
            val selectedInterval = (violinActivity as BookAppointmentActivity).itemHolder["selected_interval"] as JSONObject?
            val checked = selectedInterval != null &&
                       (selectedInterval["fromTime"]?.equals(model["fromTime"]) ?: false) &&
                       (selectedInterval["toTime"]?.equals(model["toTime"]) ?: false)
            // A row is checked only when the stored selection has equal fromTime and toTime; a
            // missing selection or a missing key leaves it unchecked.
            bindCurrent(checked, R.id.iv_checked, BindOptions.VISIBILITY)

            // Item click
            bindCurrent({
                (violinActivity as BookAppointmentActivity).itemHolder.put("selected_interval", timeIntervals!![position])
                (violinActivity as BookAppointmentActivity).selectFragmentItem(this@BookDayFragment.position, position)
                // The click stores the raw interval at this row's index, so the list order must
                // match timeIntervals; then only this row is redrawn.
                getAdapter()!!.notifyItemChanged(position)
            }, 0, BindOptions.ON_CLICK)
        }
    }

    inner class EmptyRowHolder(on: ViewHost, parent: ViewGroup, layoutRes: Int = R.layout.personal_book_empty_row) : RecyclerViewHolder(on, parent, layoutRes) {
        override fun bind(model: Model<*, *>, position: Int, type: Int) {
        }
    }

    inner class BookDataSource : DataSource {
        private var loaded = false
        private var cancelled = false
        private var job: Task? = null

        /**
         * timeIntervals is read at call time, so the list shows whatever the setter or onRefresh
         * stored last.
         */
        override fun load(completion: (r: Any?, e: Throwable?) -> Unit) {
            // Completes at once with the current intervals, or an empty JSONArray when null; no error is
            // ever reported.
            completion(timeIntervals ?: JSONArray(), null)
        }

        override fun getExtras(): Map<String, Any?> {
            return emptyMap()
        }

        override fun setLoaded(value: Boolean) {
            loaded = value
        }

        override fun isLoaded(): Boolean {
            return loaded
        }

        override fun setCancelled(value: Boolean) {
            cancelled = value
        }

        override fun isCancelled(): Boolean {
            return cancelled
        }

        override fun interrupt() {
            job?.interrupt()
            super.interrupt()
        }
    }

    companion object {
        val TYPE_TIME = 1

        fun newInstance(dateCal: Calendar): BookDayFragment {
            val fragment: BookDayFragment = BookDayFragment()
            // For example, a calendar on 3 February (day 34 of the year) gives the tag "_34", so
            // each of the pager's days gets its own tag.
            fragment.screenName = "_" + dateCal.get(Calendar.DAY_OF_YEAR)
            // position is left at -1 here until the caller assigns it.
            fragment.dateCal = dateCal
            return fragment
        }
    }
}
