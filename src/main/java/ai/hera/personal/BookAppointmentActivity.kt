/*
 * Lets the user pick a free time slot over the next fourteen days and book it. The booked item
 * arrives as itemHolder through wrapState or the saved state. It must be set before the intervals
 * load, because that request sends its "key". onRefresh registers both loaders, and the intervals
 * result goes through bindDays, which splits it into one list per day and gives each list to the
 * day fragment that DatePagerAdapter recorded. A selection passed to selectFragmentItem enables
 * the done button, whose click runs submitAppointment to fill bookingLoader and refresh, so the
 * booking load is registered again.
 */
package ai.hera.personal

import ds.violin.v1.app.violin.EntityHost.PendingResult
import ds.violin.v1.app.violin.EntityHost.EntityListener
import ds.violin.v1.activity.features.ViolinHost
import ai.hera.BaseScreen
import ai.hera.DisplayUtils
import ai.hera.ErrorHandler
import ai.hera.TheApp
import ai.hera.api.HeraApiService
import ai.hera.client.R
import ai.hera.dialogs.LoadingDialog
import ai.hera.widget.DateSelector
import android.app.Fragment
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.TabLayout
import android.support.v13.app.FragmentPagerAdapter
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import com.google.android.gms.analytics.HitBuilders
import ds.violin.v1.activity.host.EntityHost
import ds.violin.v1.loader.HttpLoader
import ds.violin.v1.http.ResponseHolder
import ds.violin.v1.http.Task
import ds.violin.v1.model.JSONArrayEntity
import ds.violin.v1.model.JSONObjectEntity
import ds.violin.v1.model.entity.Entity
import ds.violin.v1.model.modeling.JSONModel
import ds.violin.util.Logger
import ds.violin.util.showToast
import ds.violin.v1.widget.binding.AdapterHolder
import ds.violin.v1.widget.binding.Screens
import org.json.simple.JSONArray
import org.json.simple.JSONObject
import java.io.Serializable
import java.util.Calendar
import java.util.Date
import java.util.Locale
import ds.violin.v1.ui.binding.Screens.BindOptions
import ai.hera.progress.ProgressDialogFragment

/**
 * Several supertypes supply the same members, so each override below names every supertype with
 * super<...> and so fixes the order in which they run.
 */
class BookAppointmentActivity : BaseScreen(), EntityHost, ViolinHost, Screens {

    override var screenName = "book_appointments_activity"

    override val layoutId: Int? = R.layout.personal_book_appointment_activity

    override val viewPagerId = R.id.view_pager
    override val tabLayoutId: Int? = null

    override val entities = mutableListOf<Entity>()

    override var pendingResult: PendingResult? = null

    override var ids = ArrayList<String>()

    override var tags = ArrayList<String>()

    override var selectedId: Int? = null

    override val listeners = HashMap<String, EntityListener>()

    override val pendingListeners = HashMap<String, EntityListener>()

    override var extras = HashMap<String, Any>()

    override var loadingView: View? = null

    override var noConnectionView: View? = null

    override var autoLoad = true

    override var tabLayout: TabLayout? = null

    override var adapterHolder: AdapterHolder<PagerAdapter>? = null

    override var selectedPage = 0

    override lateinit var viewPager: ViewPager

    override var pagerAdapter: PagerAdapter? = null

    /**
     * Loads the intervals for itemHolder's "key"; bindDays reads its result.
     */
    val intervalsLoader = JSONArrayEntity(IntervalsTask())

    /**
     * Serves both as the request body (serviceIds, fromTime) and as the booking load whose state
     * onRefresh checks.
     */
    val bookingLoader = JSONObjectEntity(BookingTask())

    lateinit var itemHolder: JSONModel

    /**
     * One JSONArray per day, index 0 being today; it stays empty until the first bindDays and is
     * then kept for reuse.
     */
    private val dayLists = JSONArray()

    /**
     * Filled by DatePagerAdapter.instantiateItem; a slot stays null until its page has been
     * created.
     */
    val dayFragments = arrayOfNulls<BookDayFragment?>(DAY_COUNT)

    /**
     * -1 means nothing is selected, and the done button stays disabled while selectedItemPosition
     * is -1.
     */
    private var selectedFragmentPosition = -1
    private var selectedItemPosition = -1

    lateinit var dateSelector: DateSelector

    companion object {

        const val DAY_COUNT = 14
        const val VALID_TIMES_DIALOG_TAG = "TAG_VALID_TIMES_DIALOG"
    }

    inner class DatePagerAdapter : FragmentPagerAdapter(fragmentManager) {

        override fun getCount() = DAY_COUNT

        override fun getItem(position: Int): Fragment {
            return BookDayFragment.newInstance(getDateForPosition(position))
        }

        /**
         * Records each page's fragment, whether newly made or reused by the pager, so bindDays and
         * selectFragmentItem can reach it by position.
         */
        override fun instantiateItem(container: ViewGroup?, position: Int): Any {
            dayFragments[position] = super.instantiateItem(container, position) as BookDayFragment
            dayFragments[position]?.position = position
            dayFragments[position]?.screenName = "book_day_fragment_" + position
            return dayFragments[position]!!
        }

        fun getPageTitleText(position: Int) = ""

        override fun getPageTitle(position: Int): CharSequence = getPageTitleText(position)

        /**
         * Gives today plus position days at the current time of day, so position 3 on a Monday
         * gives Thursday.
         */
        fun getDateForPosition(position: Int) : Calendar {
            val c = Calendar.getInstance()
            c.add(Calendar.DAY_OF_MONTH, position)
            return c
        }
    }

    override fun onViolinStart() {
        super<EntityHost>.onViolinStart()
        super<BaseScreen>.onViolinStart()
    }

    override fun wrapState(data: Serializable?): Serializable {
        // Throws if data is null or not a JSONModel; the item has to be known before the intervals
        // request reads its key.
        itemHolder = data!! as JSONModel
        return super.wrapState(data)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super<BaseScreen>.onViewCreated(view, savedInstanceState)
        super<ViolinHost>.onViewCreated(view, savedInstanceState)
        super<EntityHost>.bindEntityViews(view, savedInstanceState)
    }

    override fun applyValue(target: Any, result: Serializable?) {
        super<EntityHost>.applyValue(target, result)
        super<BaseScreen>.applyValue(target, result)
    }

    override fun restoreState(savedInstanceState: Bundle) {
        super<ViolinHost>.restoreState(savedInstanceState)
        super<BaseScreen>.restoreState(savedInstanceState)
        super<EntityHost>.restoreViolinState(savedInstanceState)
        // The keys match those written in saveState, and the positions are stored boxed, hence the
        // Int casts.
        itemHolder = savedInstanceState.getSerializable("item_holder") as JSONModel
        selectedFragmentPosition = savedInstanceState.getSerializable("selected_fragment_position") as Int
        selectedItemPosition = savedInstanceState.getSerializable("selected_item_position") as Int
    }

    override fun saveState(outState: Bundle) {
        super<ViolinHost>.saveState(outState)
        super<BaseScreen>.saveState(outState)
        super<EntityHost>.saveViolinState(outState)
        outState.putSerializable("selected_fragment_position", selectedFragmentPosition)
        outState.putSerializable("selected_item_position", selectedItemPosition)
        outState.putSerializable("item_holder", itemHolder as Serializable)
    }

    override fun restoreValue(value: Serializable?) {
        super<EntityHost>.restoreValue(value)
        super<BaseScreen>.restoreValue(value)
    }

    override fun updateHidden(hidden: Boolean) {
        super<BaseScreen>.updateHidden(hidden)
        super<EntityHost>.updateHidden(hidden)
    }

    override fun updateVisible(visible: Boolean) {
        super<EntityHost>.updateVisible(visible)
        super<BaseScreen>.updateVisible(visible)
    }

    override fun onPause() {
        super<EntityHost>.pauseEntities()
        super<BaseScreen>.onPause()
    }

    override fun onDestroy() {
        super<EntityHost>.destroyEntities()
        super<BaseScreen>.onDestroy()
    }

    override fun onRefresh() {

        fetchEntity("intervals", intervalsLoader) {
            entity, error ->
            if(error != null) {
                ErrorHandler.showError(this, error, screenName, intervalsLoader)
                // The day lists are built from a loaded answer only, so a later reload fills them.
                return@fetchEntity
            }
            bindDays()
        }

        // On a booking result the progress dialog is closed whatever the outcome; success also
        // sends true to service_provider_activity through applyValue.
        loadEntity("set_appointment", bookingLoader) {
            entity, error ->
            removeDialog("LOADING_DIALOG")
            if(error != null) {
                ErrorHandler.showError(this, error, screenName, bookingLoader)
            } else {
                showToast(this, R.string.appointment_saved)
                applyValue("service_provider_activity", true)
            }
        }

        // The pager adapter, the date tabs and the click handler are set up once;
        // setupDateSelector must run here, before dateSelector is used further down.
        if(!isInitialized) {
            if(pagerAdapter == null) {
                pagerAdapter = DatePagerAdapter()
               setupDateSelector()
            }
            bindValue({submitAppointment()}, R.id.fab_done, BindOptions.ON_CLICK, this, rootView!!)
        }

        // Recomputed on every refresh, so a restored selection keeps the button enabled.
        bindValue((selectedItemPosition != -1), R.id.fab_done, BindOptions.ENABLED, this, rootView!!)

        super<ViolinHost>.onRefresh()
        dateSelector.setupWithViewPager(viewPager)
        onError(null)
        super<BaseScreen>.onRefresh()
        super<EntityHost>.onRefresh()

        // Shows a progress dialog whenever a booking is still running at refresh time; the booking
        // callback above removes it by the same tag.
        if(bookingLoader.isLoading()) {
            val bookDialog = showDialog(ProgressDialogFragment::class.java, "LOADING_DIALOG") as ProgressDialogFragment
            bookDialog.setMessage(getString(R.string.saving_appointment))
        }
    }

    private fun submitAppointment() {
        // Uses a fresh array on each submit so that submitting again does not repeat ids; each
        // entry of itemHolder's "key" adds its "_id".
        bookingLoader.put("serviceIds", JSONArray())
        val keys = itemHolder["key"] as JSONArray
        keys.forEach {
            k ->
            val list = bookingLoader["serviceIds"] as JSONArray
            list.add((k as JSONObject)["_id"])
        }

        val item = itemHolder["selected_interval"] as JSONObject
        // The cast expects a Date, which bindDays leaves in each interval it has converted.
        val d = item["fromTime"] as Date
        bookingLoader.put("fromTime", DisplayUtils.formatIsoDate(d))

        // Drops the earlier set_appointment entity so that the onRefresh that follows registers
        // the booking load anew.
        removeEntityById("set_appointment")
        onRefresh()
    }

    fun bindDays() {
        var hasIntervals: Boolean
        // The lists are built only once; later calls just give the stored lists to fragments
        // created since then.
        if(dayLists.isEmpty()) {

            for (i in 0 until DAY_COUNT) {
                val list = JSONArray()
                dayLists.add(list)
            }


            var nextDayStartTime: Long
            var dayPosition: Int
            // Starts from today's midnight with dayPosition 0.
            with(Calendar.getInstance()) {
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
                nextDayStartTime = timeInMillis
                dayPosition = 0
            }
            hasIntervals = false

            // sort the intervals into one list per day, starting today
            for(item in intervalsLoader.getResult()) {
                try {
                    val interval = item as JSONObject
                    // String times are replaced by Dates inside the loader's own result objects,
                    // so a later pass finds them already converted.
                    if(interval["fromTime"] !is Date) {
                        interval.put("fromTime", Calendar.getInstance().apply { time = DisplayUtils.parseIsoDate(interval["fromTime"] as String) }.time)
                        interval.put("toTime", Calendar.getInstance().apply { time = DisplayUtils.parseIsoDate(interval["toTime"] as String) }.time)
                    }
                    with(Calendar.getInstance()) {
                        time = interval["fromTime"] as Date
                        set(Calendar.HOUR_OF_DAY, 0)
                        set(Calendar.MINUTE, 0)
                        set(Calendar.SECOND, 0)
                        set(Calendar.MILLISECOND, 0)
                        // Advances one day per step until the counter's midnight reaches the
                        // interval's. With today's midnight at T, an interval two days later has
                        // midnight T+2d, so two steps give dayPosition 2. Intervals before today
                        // stay on day 0, and because the counter never goes back, the intervals
                        // must arrive in ascending order.
                        while (timeInMillis > nextDayStartTime) {
                            nextDayStartTime += 24 * 60 * 60 * 1000
                            ++dayPosition
                        }
                    }
                    // Once past the 14th day (position 13), the rest of the result is ignored.
                    if (dayPosition > DAY_COUNT - 1) {
                        break
                    }
                    (dayLists[dayPosition] as JSONArray).add(interval)
                    hasIntervals = true
                } catch(so: Throwable) {
                    // malformed intervals are skipped
                }
            }
        } else {
            // The lists already exist here, so the no-times dialog can appear only on the first
            // build.
            hasIntervals = true
        }
        for (fragmentPosition in 0 until DAY_COUNT) {
            // Fragments not created yet keep a null slot and are skipped.
            dayFragments[fragmentPosition]?.timeIntervals = dayLists[fragmentPosition] as JSONArray
        }
        if(!hasIntervals) {
            showNoValidTimesDialog()
        }
    }

    fun setupDateSelector() {

        dateSelector = findViewById(R.id.date_selector) as DateSelector

        // Adds one tab per pager page, labelled with the long and short weekday names and the day
        // of month, so tab i matches the date of page i.
        for (i in (0 .. pagerAdapter!!.count - 1)) {
            val date = (pagerAdapter as DatePagerAdapter).getDateForPosition(i)
            val dayName = date.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())
            val dayShort = date.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault())

            dateSelector.addTab(dayName, dayShort, date.get(Calendar.DAY_OF_MONTH))
        }
    }

    fun selectFragmentItem(fragmentPosition: Int, itemPosition: Int) {

        try {
            // Makes the previously selected item redraw; failures are ignored because that page
            // may no longer be bound.
            if(selectedFragmentPosition > -1) {
                dayFragments[selectedFragmentPosition]?.getAdapter()?.notifyItemChanged(selectedItemPosition)
            }
        } catch(sx: Throwable) {
            // the previous selection may no longer be bound
        }
        selectedFragmentPosition = fragmentPosition
        selectedItemPosition = itemPosition

        val fab = findViewById(R.id.fab_done) as FloatingActionButton

        // Plays the scale-in animation only when the button is not already showing.
        if(fab.visibility != View.VISIBLE) {
            fab.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_fab_in))
        }

        bindValue(true, R.id.fab_done, BindOptions.ENABLED, this, rootView!!)
    }

    /**
     * Returns null until bindDays has built the lists; after that, position must be in 0 until
     * DAY_COUNT.
     */
    fun getDayList(position: Int) = if(dayLists.isNotEmpty()) dayLists[position] as JSONArray? else null

    inner class IntervalsTask() : HttpLoader() {

        /**
         * Kept so that interrupt can cancel the request that is running.
         */
        private var request : Task? = null

        override fun load(completion: (Any?, Throwable?) -> Unit) {
            request = HeraApiService().request("get_intervals", itemHolder["key"])
            request!!.execute(IntervalsCallback(completion))
        }

        override fun interrupt() {
            request?.interrupt()
            super.interrupt()
        }
    }

    inner class BookingTask() : HttpLoader("set_appointment") {

        private var request : Task? = null

        override fun load(completion: (Any?, Throwable?) -> Unit) {
            request = HeraApiService().request("set_appointment", bookingLoader)
            // Both outcomes send an analytics event first; on success the completion receives the
            // request body that was sent, not the server response.
            request!!.execute() {
                result: ResponseHolder?, error: Throwable? ->
                if(error != null)  {
                    TheApp.tracker.send(HitBuilders.EventBuilder()
                            .setCategory("android")
                            .setAction("booking_failed")
                            .build())
                    Logger.error("set_appointment", error.message ?: "")
                    completion(null, error)
                } else {
                    TheApp.tracker.send(HitBuilders.EventBuilder()
                            .setCategory("android")
                            .setAction("booking_success")
                            .build())
                    completion(bookingLoader.toJsonObject(), error)
                }
            }
        }
    }

    private fun showNoValidTimesDialog() {

        val dialog = showDialog(NoValidTimesDialog::class.java, VALID_TIMES_DIALOG_TAG) as NoValidTimesDialog
        // Expects itemHolder to hold providerName as a String.
        dialog.setProviderName(itemHolder["providerName"] as String)
    }

    override fun onBackPressed() {

        // Records the cancellation before the default back handling runs.
        TheApp.tracker.send(HitBuilders.EventBuilder()
                .setCategory("android")
                .setAction("booking_cancelled")
                .build())
        super.onBackPressed()
    }
}
