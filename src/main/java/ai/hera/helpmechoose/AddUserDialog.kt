/*
 * A list dialog built on MemberListDialog with the key "users" and two string resources. It picks
 * a row, header or loading holder for each view type and fills the list from the "discovery"
 * request. Its loader keeps the running request so interrupt can cancel it, and passes either the
 * JSONArray body or an error to the completion callback given to load.
 */
package ai.hera.helpmechoose

import ai.hera.ItemRowHolder
import ai.hera.api.ApiService
import ai.hera.client.R
import ai.hera.widget.MemberListDialog
import ai.hera.widget.SectionViewHolder
import android.view.ViewGroup
import org.json.simple.JSONArray
import org.json.simple.JSONObject
import ai.hera.api.HeraApiService
import ds.violin.v1.app.violin.ViewHost
import ds.violin.v1.data.AsyncLoader
import ds.violin.v1.http.Task
import ds.violin.v1.model.modeling.ValueBinding
import ds.violin.v1.ui.binding.Screens.BindOptions
import ds.violin.v1.view.RecyclerViewHolder
import ds.violin.v1.widget.adapter.HeaderFooterAdapter

class AddUserDialog :
    MemberListDialog(
        "users",
        R.string.helpmechoose_add_member_new,
        R.string.helpmechoose_add_member_notyet
    ) {

    /**
     * Backing field for screenName; the setter overwrites it, so a new name replaces this default
     * tag.
     */
    private var fragmentTag: String = "hmc_add_user_dialog"

    override var screenName: String get() = fragmentTag

    set(value) {
        fragmentTag = value
    }

    override fun createViewHolder(on: ViewHost, parent: ViewGroup, viewType: Int): RecyclerViewHolder =
        when(viewType) {
            // Only TYPE_DEFAULT gets item rows, and LOADING_VIEW_TYPE gets SectionViewHolder. Every other
            // type becomes a section header.
            HeaderFooterAdapter.TYPE_DEFAULT -> AddUserRowView(on, parent)
            LOADING_VIEW_TYPE -> SectionViewHolder(on, parent)
            else -> AddUserSectionHolder(on, parent)
        }

    /**
     * This is a getter, not a stored value: each read builds a new AddUserLoader with its own
     * pending request.
     */
    override val dataLoader: AsyncLoader get() =
        AddUserLoader()

    /**
     * Runs ItemRowHolder's binding first, then puts the model's "name" into tv_name and binds the
     * string "." to iv_icon as an image.
     */
    class AddUserRowView(on: ViewHost, parent: ViewGroup, layoutId: Int = R.layout.hmc_add_item_row)
        : ItemRowHolder(on, parent, layoutId) {
        override fun bind(model: ValueBinding<*, *>, position: Int, section: Int) {
            super.bind(model, position, section)
            bindCurrent(model["name"], R.id.tv_name, BindOptions.TEXT)
            bindCurrent(".", R.id.iv_icon, BindOptions.IMAGE)
        }
    }

    /**
     * Binds only the model's "label" to tv_label and does not call super.bind.
     */
    class AddUserSectionHolder(on: ViewHost, parent: ViewGroup, layoutId: Int = R.layout.hmc_add_item_section_header)
        : RecyclerViewHolder(on, parent, layoutId) {
        override fun bind(model: ValueBinding<*, *>, position: Int, section: Int) {
            bindCurrent(model["label"], R.id.tv_label, BindOptions.TEXT)
        }
    }

    class AddUserLoader : AsyncLoader() {

        /**
         * Holds the request from the latest load so interrupt can reach it; a second load
         * overwrites it, leaving only the newest request interruptible.
         */
        private var pendingRequest: Task? = null

        /**
         * The completion gets either the discovery array or an error. Null or malformed responses
         * are caught and passed as an error.
         */
        override fun load(completion: (result: Any?, error: Throwable?) -> Unit) {
            pendingRequest = HeraApiService().request("discovery", null)
            // The field was assigned on the line above and is never reset to null, so this !!
            // holds.
            pendingRequest!!.execute { response, error ->
                if (error != null)
                    completion(null, error)
                else try {
                    val value = response!!.body as JSONArray
                    completion(value, null)
                } catch (t: Throwable) {
                    completion(null, t)
                }
            }
        }

        override fun interrupt() {
            // The safe call does nothing if load never ran; the request is cancelled before the
            // base loader's own interrupt.
            pendingRequest?.interrupt()
            super.interrupt()
        }

    }

}
