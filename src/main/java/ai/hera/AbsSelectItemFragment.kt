package ai.hera

import ai.hera.client.R
import ai.hera.widget.DaySelectionListener
import android.os.Bundle
import android.view.View
import org.json.simple.JSONArray
import org.json.simple.JSONObject

abstract class AbsSelectItemFragment(val itemKey: String) : ds.violin.v1.a.c_2() {
    val selectedIds = ArrayList<String>()
    val selectedToAdd = ds.violin.v1.d.b.c_2()
    val selectedToRemove = ds.violin.v1.d.b.c_2()
    var maxSelectable: Int = 0
    lateinit var onDoneListener: DaySelectionListener
    var dataStore = ds.violin.v1.d.b.e()

    init {
        dataStore.a(itemKey, JSONArray())
    }

    override fun a(outState: Bundle) {
        super.a(outState)
        // Only pending additions and removals are saved; selectedIds is not saved here, and g()
        // rebuilds it from the stored items.
        outState.putSerializable("selected_to_add", selectedToAdd.l())
        outState.putSerializable("selected_to_remove", selectedToRemove.l())
    }

    override fun b(savedInstanceState: Bundle) {
        super.b(savedInstanceState)
        selectedToAdd.a(savedInstanceState.getSerializable("selected_to_add"))
        selectedToRemove.a(savedInstanceState.getSerializable("selected_to_remove"))
    }

    // merges the current items with the pending additions and drops the pending removals, keyed by "_id"
    open fun onDone(items: JSONArray) {
        // Keyed by "_id", so a pending addition replaces a current item with the same id. Removals
        // run last, so a removal wins over an addition.
        val use = hashMapOf<String, JSONObject>()
        for (dayItem in items) {
            val item = dayItem as JSONObject
            use[item["_id"] as String] = item
        }
        for (dayItem in selectedToAdd.e()) {
            val item = dayItem as JSONObject
            use[item["_id"] as String] = item
        }
        for (dayItem in selectedToRemove.e()) {
            use.remove((dayItem as JSONObject)["_id"])
        }

        // The array is refilled in place, so the caller's array holds the result. Order follows
        // the HashMap, not the original order.
        items.clear()
        for (dayItem in use.values) {
            items.add(dayItem)
        }

        onDoneListener.onDaySelected()
    }

    /**
     * List checks use object equality. The already-selected check uses "_id", so an item loaded
     * from the store toggles to removal.
     */
    fun toggleItem(value: JSONObject) {
        if (selectedToRemove.e().contains(value)) {
            selectedToAdd.e().add(value)
            selectedToRemove.e().remove(value)
        } else if (selectedToAdd.e().contains(value) || selectedIds.contains(value["_id"])) {
            selectedToAdd.e().remove(value)
            selectedToRemove.e().add(value)
        } else {
            selectedToAdd.e().add(value)
        }
    }

    // items before maxSelectable count as selected unless they were removed
    open fun updateCheckbox(values: JSONObject, index: Int, chk: View) {
        // A pending removal is checked first so it overrides the index rule.
        if (selectedToRemove.e().contains(values)) {
            chk.isSelected = false
        } else if (!selectedToAdd.e().contains(values) && index >= maxSelectable) {
            chk.isSelected = false
        } else {
            chk.isSelected = true
        }
    }

    override fun a(throwable: Throwable?) {
        if (throwable != null) {
            // D() must be non-null here or this throws.
            context?.showError(throwable, j_(), D()!!)
        } else {
            super.a(throwable)
        }
    }

    override fun g() {
        if (!Y()) {
            val items = dataStore.b(itemKey) as JSONArray
            for (dayItem in items) {
                selectedIds.add((dayItem as JSONObject)["_id"] as String)
            }

            // onDone rewrites this same array in place when the button is pressed.
            findViewById(R.id.fab_done)!!.setOnClickListener { onDone(items) }
        }

        super.g()
    }
}
