/*
 * A horizontally scrolling strip of day items kept in step with a ViewPager: tapping an item sets
 * the pager's page, and each page change updates currentTab and restyles the items. A highlighter
 * view behind the items slides to the selected item by animating its left margin with a Scroller,
 * one step each time this Runnable is posted. After restyling, the strip smooth-scrolls to center
 * the selected item. At least one tab must be added before setupWithViewPager, because
 * updateSelection reads tabs[0] and tabs[currentTab].
 */
package ai.hera.widget

import ai.hera.client.R

import android.content.Context
import android.os.Handler
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Scroller
import android.widget.TextView

import ds.violin.v1.AppGlobals

/**
 * This widget helps to visualize the opened tab of an assigned ViewPager and allows to select the
 * desired day.
 */

class DateSelector : HorizontalScrollView, ViewPager.OnPageChangeListener, Runnable {
    /**
     * Index of the selected page, also used as an index into tabs and the container's children.
     */
    var currentTab: Int = 0
    lateinit var selectedDayHighlighter: View
    lateinit var dayContainer: LinearLayout
    var viewPager: ViewPager? = null
    /**
     * Must match dayContainer's children one to one, because updateSelection loops over the child
     * count but reads this list.
     */
    val tabs: ArrayList<DayHolder> = ArrayList()
    val scroller: Scroller = Scroller(context)
    val highlightHandler: Handler = Handler()

    constructor(context: Context) : super(context) {
        initLayout()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initLayout()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initLayout()
    }

    /**
     * The highlighter is added to the RelativeLayout before the day container, so the items draw
     * on top of it and it is moved only through its leftMargin.
     */
    fun initLayout() {
        val root = RelativeLayout(context)
        root.layoutParams = generateDefaultLayoutParams()
        root.layoutParams.width = LayoutParams.WRAP_CONTENT
        root.layoutParams.height = LayoutParams.WRAP_CONTENT
        addView(root)

        selectedDayHighlighter = LayoutInflater.from(context).inflate(R.layout.date_selector_selected, root, false)
        root.addView(selectedDayHighlighter)

        dayContainer = LinearLayout(context)
        dayContainer.layoutParams = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        dayContainer.orientation = LinearLayout.HORIZONTAL
        root.addView(dayContainer)

        isHorizontalScrollBarEnabled = false
        isVerticalScrollBarEnabled = false
    }

    override fun onPageSelected(position: Int) {
        currentTab = position
        updateSelection()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}

    fun addTab(dayName: String, dayShort: String, number: Int) {
        val holder = DayHolder(dayName, dayShort, number)
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.date_selector_item, dayContainer, false)

        holder.view = view
        holder.nameFullView = view.findViewById(R.id.tv_day_name) as TextView
        holder.nameShortView = view.findViewById(R.id.tv_day_name_short) as TextView
        holder.dayNumberView = view.findViewById(R.id.tv_day_number) as TextView
        tabs.add(holder)

        holder.nameFullView.text = dayName.capitalize()
        holder.nameShortView.text = dayShort
        holder.dayNumberView.text = number.toString()

        dayContainer.addView(view)
        // The captured position equals this holder's index in tabs. A click only changes the
        // pager, whose onPageSelected then updates the selection, so setupWithViewPager must run
        // before any click.
        val position = dayContainer.childCount - 1
        view.setOnClickListener { viewPager!!.currentItem = position }
    }

    fun updateSelection() {
        for (i in 0..dayContainer.childCount - 1) {
            val isCurrentDay: Boolean = (i == currentTab)
            // Every item is cleared here, and run() marks the current one again once the
            // highlighter nears it.
            tabs[i].dayNumberView.isSelected = false
            if (isCurrentDay) {
                tabs[i].nameShortView.visibility = View.GONE
                tabs[i].nameFullView.visibility = View.VISIBLE
            } else {
                tabs[i].nameShortView.visibility = View.VISIBLE
                tabs[i].nameFullView.visibility = View.GONE
            }
        }

        startHighlightScroll()

        // Centering is posted so it runs after this message, reading positions after the
        // visibility changes above.
        Handler().post(Runnable { centerCurrentTab() })
    }

    fun startHighlightScroll() {
        val params = selectedDayHighlighter.layoutParams as RelativeLayout.LayoutParams
        // Drops a pending animation step so two loops never move the highlighter at once.
        highlightHandler.removeCallbacks(this)
        // The target assumes all items share the first item's width. For example, width 120 px,
        // tab 3 and margin 120 give dx 240, an animation from 120 to 360.
        scroller.startScroll(params.leftMargin, 0, currentTab * tabs[0].view.measuredWidth - params.leftMargin, 0)
        run()
    }

    fun centerCurrentTab() {
        val currentTabView: View = tabs[currentTab].view
        val currentTabWidth = currentTabView.measuredWidth
        val currentTabLeft = currentTabView.left
        val currentTabRight = currentTabLeft + currentTabWidth
        val scrollRight = scrollX + measuredWidth

        // Example: a 400 px strip with a 100 px item at left 500 scrolls to 350, putting the item
        // at 150–250 on screen.
        smoothScrollTo(currentTabLeft - ((measuredWidth - currentTabWidth) / 2), 0)
    }

    /**
     * While the scroller runs, each call moves the margin to currX and posts itself again. Once
     * finished, the margin snaps to the exact target.
     */
    override fun run() {
        var scrollerX = currentTab * tabs[0].view.measuredWidth
        val params = selectedDayHighlighter.layoutParams as RelativeLayout.LayoutParams
        if (scroller.isFinished) {
            tabs[currentTab].dayNumberView.isSelected = true
        } else {
            scroller.computeScrollOffset()
            val currX = scroller.currX
            highlightHandler.post(this)
            // Select the day once the highlighter is close to its target position
            if (Math.abs(scrollerX - scroller.currX) < 40 * AppGlobals.App.density) {
                tabs[currentTab].dayNumberView.isSelected = true
            }
            scrollerX = currX
        }
        params.leftMargin = scrollerX
        selectedDayHighlighter.layoutParams = params
    }

    fun setupWithViewPager(viewPager: ViewPager) {
        this.viewPager = viewPager
        // Removing first keeps repeated setup calls from registering this listener twice.
        viewPager.removeOnPageChangeListener(this)
        viewPager.addOnPageChangeListener(this)
        currentTab = viewPager.currentItem
        updateSelection()
    }

}
