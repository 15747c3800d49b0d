/*
 * Wires up a pager screen. onViewCreated finds the pager, the optional tabs and the toolbar, and
 * starts tracking the selected page; onRefresh puts the adapter on the pager and moves it to
 * selectedPage. selectedPage is the shared state: swipes write it, saveState and restoreState
 * carry it across recreation, and onRefresh applies it. onViewCreated must run before onRefresh,
 * because only it assigns viewPager.
 */
package ds.violin.v1.activity.features

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import ds.violin.v1.widget.binding.AdapterHolder

/** A host showing pages in a ViewPager, with optional tabs; it keeps the selected page. */
interface ViolinHost {

    val viewPagerId: Int

    var tabLayout: TabLayout?

    var viewPager: ViewPager

    var pagerAdapter: PagerAdapter?

    var adapterHolder: AdapterHolder<PagerAdapter>?

    var selectedPage: Int

    val tabLayoutId: Int? get() = null

    /** A Toolbar in the layout that becomes the support action bar. */
    val toolbarId: Int? get() = null

    val swipeEnabled: Boolean get() = true

    /** Id of the selected item within the pages, if the host keeps one. */
    val selectedId: Int? get() = null

    /** Whether [onRefresh] puts [pagerAdapter] on the pager; false leaves that to the host. */
    val autoLoad: Boolean get() = true

    fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        val root = view ?: return
        // A missing view, or one that is not a ViewPager, makes this cast throw; the toolbar below
        // uses a safe cast and is skipped instead.
        viewPager = root.findViewById<View>(viewPagerId) as ViewPager
        tabLayout = tabLayoutId?.let { root.findViewById<TabLayout>(it) }
        toolbarId?.let { id ->
            val toolbar = root.findViewById<View>(id) as? Toolbar
            // Only an AppCompatActivity host gets the action bar; a fragment host finds the
            // toolbar but sets nothing.
            if (toolbar != null) (this as? AppCompatActivity)?.setSupportActionBar(toolbar)
        }
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                selectedPage = position
            }
        })
        // Returning true consumes the touch before the pager sees it, so swiping stops while
        // swipeEnabled is false.
        viewPager.setOnTouchListener { _, _ -> !swipeEnabled }
    }

    fun onRefresh() {
        val adapter = pagerAdapter
        // The identity check means the same adapter is set, and the tabs are built, once rather
        // than on every refresh.
        if (autoLoad && adapter != null && viewPager.adapter !== adapter) {
            viewPager.adapter = adapter
            tabLayout?.setupWithViewPager(viewPager)
        }
        // Example: restoreState read 2, the adapter is now set and the pager shows page 0, so it
        // moves to page 2.
        if (viewPager.adapter != null && viewPager.currentItem != selectedPage) viewPager.currentItem = selectedPage
    }

    fun restoreState(b: Bundle) {
        selectedPage = b.getInt(PAGE_KEY, selectedPage)
    }

    fun saveState(b: Bundle) {
        b.putInt(PAGE_KEY, selectedPage)
    }
}

private const val PAGE_KEY = "violin_pager_page"
