/*
 * Walks the help-me-choose flow against the fake server. It opens a list from its feed row, builds
 * a request in the create form with member and provider dialogs, and opens the created entry with
 * its pie chart. A list is read only once its ListAdapter reports loaded and has children. The
 * dialog helper idles the looper after opening and after Done, so the assertions that follow see
 * the form with the dialog's result applied.
 */
package ai.hera.helpmechoose

import ai.hera.HeraTestApi
import ai.hera.chart.PieChart
import ai.hera.client.R
import ai.hera.service.ServiceProviderActivity
import ai.hera.widget.MemberListDialog
import ai.hera.widget.SectionViewHolder
import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ds.violin.v1.model.modeling.JsonValueBinding
import ds.violin.v1.widget.ListAdapter
import org.json.simple.JSONArray
import org.json.simple.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class HelpMeChooseTest {
    @Before
    fun signIn() {
        HeraTestApi.signIn()
    }

    /**
     * Polls until the adapter reports loaded and at least one child is laid out; a list without a
     * ListAdapter keeps waiting.
     */
    private fun loadedList(root: View, id: Int): RecyclerView {
        val list = root.findViewById<View>(id) as RecyclerView
        HeraTestApi.waitFor("list") { (list.adapter as ListAdapter?)?.isLoaded() == true && list.childCount > 0 }
        return list
    }

    /**
     * Only holders the list has laid out are found, so the position must be laid out or the !!
     * throws.
     */
    private fun row(list: RecyclerView, position: Int): View = list.findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Rows show either a label or a name; the label wins when both exist.
     */
    private fun text(row: View) = ((row.findViewById<View>(R.id.tv_label) ?: row.findViewById(R.id.tv_name)) as TextView).text.toString()

    private fun types(list: RecyclerView) = (0 until list.adapter!!.itemCount).map { list.adapter!!.getItemViewType(it) }

    @Test
    fun listOpensFromItsFeedRowWithTwoSectionsOfDiscoveryRows() {
        // Tapping the first provider line inside the feed row opens that provider rather than the
        // list.
        val lineInRow = HeraTestApi.tapFeedRow("help-me-choose") { (it.findViewById<View>(R.id.container_provider) as ViewGroup).getChildAt(0) }
        assertEquals(ServiceProviderActivity::class.java.name, lineInRow.component!!.className)
        val intent = HeraTestApi.tapFeedRow("help-me-choose")
        // The count is taken just before the list opens, so the +1 below counts only the list's
        // own discovery request.
        val feedRequests = HeraTestApi.server.requests("discovery").size
        val activity = Robolectric.buildActivity(HMCActivity::class.java, intent).setup().get()
        val list = loadedList(activity.window.decorView, R.id.lv_list)

        assertEquals(feedRequests + 1, HeraTestApi.server.requests("discovery").size)
        // Position 0 is the first section header, and position 1 is the first row under it.
        assertEquals(listOf("My questions", "Studio Lumen"), listOf(text(row(list, 0)), text(row(list, 1))))
        assertEquals("Questions for you", text(row(list, 6)))
        // headers at 0 and 6 (the split at value 5, shifted by the first header); rows before the split are TYPE_ITEM
        val types = types(list)
        assertEquals(List(5) { HelpMeChooseListFragment.TYPE_ITEM }, types.subList(1, 6))
        assertEquals(List(types.size - 7) { HelpMeChooseListFragment.TYPE_ITEM_ALT }, types.drop(7))
        // Removing both item types from the two header types must leave exactly one, so both
        // headers share a type that is neither item type.
        assertEquals(setOf(types[0]), setOf(types[0], types[6]) - setOf(HelpMeChooseListFragment.TYPE_ITEM, HelpMeChooseListFragment.TYPE_ITEM_ALT))
    }

    /** Opens a member or provider dialog, clicks the rows at [positions] and, unless [done] is false, presses its Done. */
    private fun pick(activity: Activity, button: Int, tag: String, vararg positions: Int, done: Boolean = true): RecyclerView {
        activity.findViewById<View>(button).performClick()
        ShadowLooper.idleMainLooper()
        val dialog = activity.fragmentManager.findFragmentByTag(tag) as MemberListDialog
        val list = loadedList(dialog.rootView!!, R.id.lv_members)
        for (p in positions) row(list, p).performClick()
        if (done) dialog.rootView!!.findViewById<View>(R.id.fab_done).performClick()
        ShadowLooper.idleMainLooper()
        return list
    }

    @Test
    fun createFormShowsDoneOnlyWhenCompleteThenOpensEntryWithPieChart() {
        val activity: Activity = Robolectric.buildActivity(HMCCreateActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val done = activity.findViewById<View>(R.id.fab_done)
        (activity.findViewById<View>(R.id.et_description) as TextView).text = "Which one?"
        // With a description, one member and one provider but no title, Done stays hidden.
        pick(activity, R.id.btn_add_member, HelpMeChooseCreateFragment.MEMBER_DIALOG_TAG, 1)
        pick(activity, R.id.btn_add_provider, HelpMeChooseCreateFragment.PROVIDER_DIALOG_TAG, 1)
        assertEquals(View.GONE, done.visibility)
        (activity.findViewById<View>(R.id.et_title) as TextView).text = "Haircut"
        // Setting the title completes the form, so Done shows at once, with no further click.
        assertEquals(View.VISIBLE, done.visibility)
        // Clicking the same member row again takes the member out and hides Done; a third pick
        // puts it back.
        pick(activity, R.id.btn_add_member, HelpMeChooseCreateFragment.MEMBER_DIALOG_TAG, 1)
        assertEquals(View.GONE, done.visibility)
        pick(activity, R.id.btn_add_member, HelpMeChooseCreateFragment.MEMBER_DIALOG_TAG, 1)
        assertEquals(View.VISIBLE, done.visibility)

        done.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(HMCEntryActivity::class.java.name, intent.component!!.className)
        // The next screen receives the form as a serialized binding carrying the title, the
        // description, one user and one provider.
        val model = intent.getSerializableExtra("transport-data") as JsonValueBinding
        assertEquals(listOf("Haircut", "Which one?", 1, 1),
                listOf(model["title"], model["description"], (model["users"] as JSONArray).size, (model["providers"] as JSONArray).size))

        // Only create runs here, so the chart's duration can be set before start and resume begin
        // drawing.
        val entry = Robolectric.buildActivity(HMCEntryActivity::class.java, intent).create()
        val chart = entry.get().window.decorView.findViewById<View>(R.id.chart) as PieChart
        // the host's clock stands still while its looper runs, so a timed animation would never end there
        chart.duration = 0
        entry.start().postCreate(null).resume().visible()
        val list = loadedList(entry.get().window.decorView, R.id.lv_providers_comments)
        val providers = types(list).count { it == HMCEntryFragment.VIEW_TYPE_PROVIDER }
        // The fake server supplies five provider rows, and the chart must hold one slice per
        // provider row.
        assertEquals(5, providers)
        assertEquals(providers, chart.pies.size)
    }

    @Test
    fun dialogsKeepMembersFirstAndMergeAddedAndRemovedItems() {
        val activity: Activity = Robolectric.buildActivity(HMCCreateActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val fragment = activity.fragmentManager.findFragmentById(R.id.fragment_helpmechoose) as HelpMeChooseCreateFragment
        // Rereads the model on each call, so the set reflects every Done pressed so far.
        val providers = { (fragment.model["providers"] as JSONArray).map { (it as JSONObject)["name"] }.toSet() }
        // add rows 1 and 2, then take row 2 back
        var list = pick(activity, R.id.btn_add_provider, HelpMeChooseCreateFragment.PROVIDER_DIALOG_TAG, 1, 2, 2)
        val first = text(row(list, 1))
        val second = text(row(list, 2))
        // Only the first row remains picked, since the second was clicked twice.
        assertEquals(setOf(first), providers())

        // members come first under "Add providers", loaded rows after "Not added yet" without the members; a spacer ends the list
        list = pick(activity, R.id.btn_add_provider, HelpMeChooseCreateFragment.PROVIDER_DIALOG_TAG, 1, 1, 3, done = false)
        assertEquals(listOf("Add providers", first, "Not added yet", second), (0..3).map { text(row(list, it)) })
        val chk = { p: Int -> row(list, p).findViewById<View>(R.id.chk_selected).isSelected }
        // Row 1 was unticked and ticked again, so it stays selected; row 3 is newly ticked; row 4
        // was never touched.
        assertEquals(listOf(true, true, false), listOf(chk(1), chk(3), chk(4)))
        val adapter = list.adapter!!
        val last = adapter.getItemViewType(adapter.itemCount - 1)
        // The list ends in a spacer row of the loading view type, which is built with the section
        // holder class.
        assertEquals(MemberListDialog.LOADING_VIEW_TYPE, last)
        assertEquals(SectionViewHolder::class.java, adapter.createViewHolder(list, last).javaClass)
        // removing and re-adding a member keeps it; the new row is added
        row(list, 0).rootView.findViewById<View>(R.id.fab_done).performClick()
        ShadowLooper.idleMainLooper()
        // After Done, the model holds the kept member and the newly added row 3.
        assertEquals(setOf(first, text(row(list, 3))), providers())
    }
}
