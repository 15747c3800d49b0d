package ai.hera

import ai.hera.client.R
import android.view.View
import android.view.ViewGroup
import org.json.simple.JSONObject

abstract class SelectItemHolder(on: ds.violin.v1.a.a.i, parent: ViewGroup, itemLayout: Int) : ds.violin.v1.f.a_2(on, parent, itemLayout) {
    override fun a(model: ds.violin.v1.d.b.i<*, *>, position: Int, count: Int) {
        // The holder must be bound inside an AbsSelectItemFragment, or this cast throws.
        val fragment = g_() as AbsSelectItemFragment
        val item = model.b() as JSONObject
        // The item layout must contain chk_selected.
        val chk: View = y_()!!.findViewById(R.id.chk_selected)
        fragment.updateCheckbox(item, position, chk)
        a(ItemClickListener(fragment, item, position, chk), 0, ds.violin.v1.f.a.c_2.C())
    }

    private class ItemClickListener(private val fragment: AbsSelectItemFragment, private val item: JSONObject, private val position: Int, private val chk: View) : View.OnClickListener {
        override fun onClick(v: View) {
            // Toggle before refreshing so the checkbox shows the new state. The position is the
            // one captured at bind time.
            fragment.toggleItem(item)
            fragment.updateCheckbox(item, position, chk)
        }
    }
}
