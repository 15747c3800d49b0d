/*
 * Tracks a pending selection of JSON items keyed by "_id". selectedIds holds the ids already
 * stored under itemKey in dataStore, while selectedToAdd and selectedToRemove collect the user's
 * toggles. Row holders call toggleItem and updateCheckbox, and onRefresh hooks up the done button
 * on the first refresh. onDone then folds the pending lists into the stored array and calls
 * dateListener, which is lateinit and must be set before done is tapped.
 */
package ai.hera

import ai.hera.client.R
import ai.hera.widget.DaySelectionListener
import android.os.Bundle
import android.view.View
import org.json.simple.JSONArray
import org.json.simple.JSONObject
import ds.violin.v1.model.modeling.JsonValueSource
import ds.violin.v1.model.modeling.JsonValueBinding

abstract class AbsSelectItemFragment(val itemKey: String) : ds.violin.v1.activity.BaseListActivity() {
    val selectedIds = ArrayList<String>()
    val selectedToAdd = JsonValueSource()
    val selectedToRemove = JsonValueSource()
    var maxSelectable: Int = 0
    lateinit var dateListener: DaySelectionListener
    var dataStore = JsonValueBinding()

    init {
        // Starting with an empty array lets the JSONArray cast in onRefresh succeed when nothing
        // has been stored yet.
        dataStore.put(itemKey, JSONArray())
    }

    override fun saveViolinState(outState: Bundle) {
        super.saveViolinState(outState)
        // Only pending additions and removals are saved; selectedIds is not saved here, and onRefresh()
        // rebuilds it from the stored items.
        outState.putSerializable("selected_to_add", selectedToAdd.toSerializable())
        outState.putSerializable("selected_to_remove", selectedToRemove.toSerializable())
    }

    override fun restoreViolinState(savedInstanceState: Bundle) {
        super.restoreViolinState(savedInstanceState)
        // Reads back the same keys that saveViolinState wrote, so pending toggles survive
        // recreation.
        selectedToAdd.load(savedInstanceState.getSerializable("selected_to_add"))
        selectedToRemove.load(savedInstanceState.getSerializable("selected_to_remove"))
    }

    // merges the current items with the pending additions and drops the pending removals, keyed by "_id"
    open fun onDone(items: JSONArray) {
        val use = hashMapOf<String, JSONObject>()
        for (dayItem in items) {
            val item = dayItem as JSONObject
            // A later object with the same id replaces an earlier one, so pending additions
            // override the stored version.
            use[item["_id"] as String] = item
        }
        for (dayItem in selectedToAdd.items) {
            val item = dayItem as JSONObject
            use[item["_id"] as String] = item
        }
        for (dayItem in selectedToRemove.items) {
            // Example: items [{_id:a}], additions [{_id:b}] and removals [{_id:a}] give [{_id:b}].
            use.remove((dayItem as JSONObject)["_id"])
        }

        // The array is refilled in place, so the array held in dataStore sees the result; order
        // follows HashMap iteration, not the input order.
        items.clear()
        for (dayItem in use.values) {
            items.add(dayItem)
        }

        dateListener.onDaySelected()
    }

    /**
     * Lists are compared by JSONObject content. A stored item cycles to removal and then back to
     * addition; a new item goes to addition, then removal, then addition again.
     */
    fun toggleItem(value: JSONObject) {
        if (selectedToRemove.items.contains(value)) {
            selectedToAdd.items.add(value)
            selectedToRemove.items.remove(value)
        } else if (selectedToAdd.items.contains(value) || selectedIds.contains(value["_id"])) {
            selectedToAdd.items.remove(value)
            selectedToRemove.items.add(value)
        } else {
            selectedToAdd.items.add(value)
        }
    }

    // items before maxSelectable count as selected unless they were removed
    open fun updateCheckbox(values: JSONObject, index: Int, chk: View) {
        if (selectedToRemove.items.contains(values)) {
            chk.isSelected = false
        } else if (!selectedToAdd.items.contains(values) && index >= maxSelectable) {
            chk.isSelected = false
        } else {
            chk.isSelected = true
        }
    }

    override fun onError(throwable: Throwable?) {
        if (throwable != null) {
            // adapter must be non-null here or this throws.
            context?.let { ErrorHandler.showError(it, throwable, screenName, adapter!!) }
        } else {
            // A null throwable falls back to the base handling.
            super.onError(throwable)
        }
    }

    override fun onRefresh() {
        // The guard stops later refreshes from appending ids again or replacing the click
        // listener.
        if (!isInitialized) {
            val items = dataStore[itemKey] as JSONArray
            for (dayItem in items) {
                selectedIds.add((dayItem as JSONObject)["_id"] as String)
            }

            // The listener captures the dataStore array itself, and onDone rewrites it.
            findViewById(R.id.fab_done)!!.setOnClickListener { onDone(items) }
        }

        super.onRefresh()
    }
}
