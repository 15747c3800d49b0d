/*
 * Abstract dialog fragment listing members: current members from the data store come first, then
 * loaded entries not already selected, with section headers. Subclasses supply the loader and the
 * row view holder. onRefresh wires the layout manager and adapter on first use, then defers to the
 * base refresh.
 */
package ai.hera.widget

import ai.hera.client.R
import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.ViewGroup
import ds.violin.v1.app.base.RecyclerAttacher
import ds.violin.v1.app.base.ViewHost
import ds.violin.v1.data.AsyncLoader
import ds.violin.v1.model.base.Entity
import ds.violin.v1.view.RecyclerViewHolder
import ds.violin.v1.widget.DialogLifecycleListener
import ds.violin.v1.widget.ListAdapter
import org.json.simple.JSONArray
import org.json.simple.JSONObject
import ai.hera.AbsSelectItemFragment

abstract class MemberListDialog(itemKey: String, val titleRes: Int, val hintRes: Int) : AbsSelectItemFragment(itemKey), DialogLifecycleListener {

    abstract fun createViewHolder(on: ViewHost, parent: ViewGroup, viewType: Int): RecyclerViewHolder

    override val layoutId: Int? = R.layout.add_item_dialog

    override val listViewId: Int = R.id.lv_members

    override fun onDone(items: JSONArray) {
        super.onDone(items)
        dismissAllowingStateLoss()
    }

    override fun onRefresh() {
        if (!isInitialized) {
            val context = violinActivity as Activity
            val h = LinearLayoutManager(context)
            itemListener = RecyclerAttacher(h)
            // The adapter is built only when none exists, so later uninitialized refreshes reuse
            // the existing one.
            if (adapter == null) adapter = MembersAdapter(this, dataLoader)
        }
        super.onRefresh()
    }

    inner class MembersAdapter(on: ViewHost, dataLoader: AsyncLoader) :
            ListAdapter(on, dataLoader) {
        override fun onLoaded(data: Any?, e: Throwable?, complete: (entity: Entity?, throwable: Throwable?) -> Unit) {
            if (e == null) {
                val list = data as JSONArray
                val members = dataStore[itemKey] as JSONArray
                // drop loaded items that are already selected
                for (i in list.size - 1 downTo 0) {
                    // Counting down from the end means removeAt never shifts an index still to be
                    // visited.
                    if (selectedIds.contains((list[i] as JSONObject)["_id"])) list.removeAt(i)
                }
                // current members go in front of the loaded items
                if (!isAllLoaded) {
                    // The hint header goes at the member count, e.g. 3 members put it at position
                    // 3, right after them.
                    maxSelectable = members.size
                    for (member in members) {
                        // Each insert goes to index 0, so members end up reversed: [a, b] becomes
                        // b, a ahead of the loaded items.
                        list.add(0, member)
                    }
                }
                // section headers keyed by position, plus an empty entry at the end
                val extras = mutableMapOf<Int, Any?>()
                extras[0] = getString(titleRes)
                extras[maxSelectable] = getString(hintRes)
                // The empty entry's key is headerCount plus the final list size, past the last
                // row.
                extras[headerCount + list.size] = ""
                setSections(LinkedHashMap(extras))
            }
            super.onLoaded(data, e, complete)
        }

        override fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder = this@MemberListDialog.createViewHolder(host, parent, viewType)

        override fun getItemViewType(position: Int): Int {
            return when (position) {
                // The last adapter position always reports the loading view type, whatever item
                // would sit there.
                itemCount - 1 -> LOADING_VIEW_TYPE
                else -> super.getItemViewType(position)
            }
        }
    }

    abstract val dataLoader: AsyncLoader

    override fun onCreate(savedInstanceState: Bundle?) {
        // The transparent style is applied before the base onCreate runs.
        super<DialogLifecycleListener>.applyTransparentStyle(savedInstanceState)
        super<AbsSelectItemFragment>.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
            super<DialogLifecycleListener>.createDialog(savedInstanceState)

    override fun onStart() {
        super<AbsSelectItemFragment>.onStart()
        // The window is sized only after the base onStart has run.
        super<DialogLifecycleListener>.fillWindow()
    }

    override fun handleBackPress() {
        dismissAllowingStateLoss()
    }

    companion object {
        const val LOADING_VIEW_TYPE = 500
    }
}
