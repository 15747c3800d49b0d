package ai.hera.helpmechoose

import ai.hera.ItemRowHolder
import ai.hera.api.ApiService
import ai.hera.client.R
import ai.hera.widget.MemberListDialog
import ai.hera.widget.SectionViewHolder
import android.view.ViewGroup
import ds.violin.v1.a.a.i
import org.json.simple.JSONArray
import org.json.simple.JSONObject

/**
 * Lists "users" using two strings, with a settable fragment tag.
 */
class AddUserDialog :
    MemberListDialog(
        "users",
        R.string.helpmechoose_add_member_new,
        R.string.helpmechoose_add_member_notyet
    ) {

    private var fragmentTag: String = "hmc_add_user_dialog"

    override fun j_(): String = fragmentTag

    override fun a(value: String) {
        fragmentTag = value
    }

    override fun a(on: i, parent: ViewGroup, viewType: Int): ds.violin.v1.f.a_2 =
        when(viewType) {
            // Only d_3 gets item rows, and LOADING_VIEW_TYPE gets SectionViewHolder. Every other
            // type becomes a section header.
            ds.violin.v1.widget.a.a_2.d_3 -> AddUserRowView(on, parent)
            LOADING_VIEW_TYPE -> SectionViewHolder(on, parent)
            else -> AddUserSectionHolder(on, parent)
        }

    override fun k(): ds.violin.v1.b.a_2 =
        AddUserLoader()

    class AddUserRowView(on: i, parent: ViewGroup, layoutId: Int = R.layout.hmc_add_item_row)
        : ItemRowHolder(on, parent, layoutId) {
        override fun a(model: ds.violin.v1.d.b.i<*, *>, position: Int, count: Int) {
            super.a(model, position, count)
            a(model.b("name"), R.id.tv_name, ds.violin.v1.f.a.c_2.n.b())
            // Binds a fixed "." to the icon, so every row gets the same icon.
            a(".", R.id.iv_icon, ds.violin.v1.f.a.c_2.n.n())
        }
    }

    class AddUserSectionHolder(on: i, parent: ViewGroup, layoutId: Int = R.layout.hmc_add_item_section_header)
        : ds.violin.v1.f.a_2(on, parent, layoutId) {
        /**
         * Skips super and binds only "label".
         */
        override fun a(model: ds.violin.v1.d.b.i<*, *>, position: Int, count: Int) {
            a(model.b("label"), R.id.tv_label, ds.violin.v1.f.a.c_2.n.b())
        }
    }

    class AddUserLoader : ds.violin.v1.b.a_2() {

        private var pendingRequest: ds.violin.v1.b.b.e? = null

        /**
         * The completion gets either the "value" array or an error. Null or malformed responses
         * are caught and passed as an error.
         */
        override fun a(completion: (result: Any?, error: Throwable?) -> Unit) {
            pendingRequest = ApiService().fetch("discovery", null)
            pendingRequest!!.a { response, error ->
                if (error != null)
                    completion(null, error)
                else try {
                    val value = (response!!.a() as JSONObject)["value"] as JSONArray
                    completion(value, null)
                } catch (t: Throwable) {
                    completion(null, t)
                }
            }
        }

        override fun interrupt() {
            // Null-safe when nothing was fetched yet.
            pendingRequest?.interrupt()
            super.interrupt()
        }

    }

}
