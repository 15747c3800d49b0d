/*
 * A BaseActivity that inflates search_action_view and counts its hooks: each state passed through
 * wrapState and each onRefresh, with a separate count of refreshes made before isInitialized is
 * set.
 */
package ds.violin.v1.activity

import ai.hera.client.R
import java.io.Serializable

/** A plain violin activity for tests: inflates the search layout and records its hooks. */
class TestHostActivity : BaseActivity() {
    override var screenName = "test_host"
    override val layoutId: Int? = R.layout.search_action_view
    val payloads = ArrayList<Serializable?>()
    var refreshes = 0
    var firstRefreshes = 0

    override fun wrapState(state: Serializable?): Serializable {
        payloads.add(state)
        return super.wrapState(state)
    }

    override fun onRefresh() {
        refreshes++
        if (!isInitialized) firstRefreshes++
        super.onRefresh()
    }
}
