/*
 * A list dialog topped by a search field whose text is kept until the view exists. search stores
 * the text, and onRefresh copies it into the field on the first refresh, when it also installs the
 * editor listener. Submitting reports the text through onSearch and then closes the dialog.
 */
package ds.violin.v1.widget

import ai.hera.client.R
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import ds.violin.v1.activity.BaseListActivity

/** A dialog list with a search field; the IME search action submits the text and closes it. */
abstract class SearchListFragment : BaseListActivity() {

    override var screenName: String = "search_list_fragment"

    override val layoutId: Int? = R.layout.search_action_view

    private var searchText = ""

    val searchField: EditText
        get() = findViewById(R.id.et_search) as EditText

    abstract fun onSearch(searchText: String, submitted: Boolean)

    /** Puts [searchText] in the field, now or once the view exists; does not submit it. */
    fun search(searchText: String?) {
        this.searchText = searchText ?: ""
        if (rootView != null) searchField.setText(this.searchText)
    }

    override fun onRefresh() {
        if (!isInitialized) {
            val field = searchField
            field.setText(searchText)
            // Both the IME search action and a hardware Enter key-down submit, but the key-up does
            // not, so one press submits only once. Returning submit leaves every other action to
            // the default handling.
            field.setOnEditorActionListener { _, actionId, event ->
                val submit = actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
                if (submit) {
                    searchText = field.text.toString()
                    onSearch(searchText, true)
                    dismissAllowingStateLoss()
                }
                submit
            }
        }
        super.onRefresh()
    }
}
