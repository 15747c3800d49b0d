/*
 * Tests that a BaseListActivity fragment added to TestHostActivity registers under its screen
 * name, takes the host's payload, builds its adapter and RecyclerAttacher on the first refresh,
 * and reloads rows through its loader after App.refresh. TestListFragment and Rows are a minimal
 * list host and adapter; RowsLoader(3) serves three rows and records each request in asked.
 */
package ds.violin.v1.activity.api

import ai.hera.client.R
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.LinearLayoutManager
import android.view.ViewGroup
import ds.violin.v1.App
import ds.violin.v1.AppGlobals
import ds.violin.v1.activity.BaseListActivity
import ds.violin.v1.activity.TestHostActivity
import ds.violin.v1.activity.core.RecyclerAttacher
import ds.violin.v1.app.violin.ViewHost
import ds.violin.v1.model.modeling.ValueBinding
import ds.violin.v1.ui.binding.Screens
import ds.violin.v1.view.RecyclerViewHolder
import ds.violin.v1.widget.ListAdapter
import ds.violin.v1.widget.ListAdapterTest.RowsLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.Serializable

@RunWith(RobolectricTestRunner::class)
@Config(application = App::class)
class ListHostTest {
    class TestListFragment : BaseListActivity() {
        override var screenName = "test_list"
        override val layoutId: Int? = R.layout.search_action_view
        override val listViewId = R.id.lv_suggestions
        val loader = RowsLoader(3)
        var payload: Serializable? = null

        /**
         * Keeps the state without calling super, so the test can read the payload the host handed
         * over.
         */
        override fun wrapState(state: Serializable?): Serializable? {
            payload = state
            return state
        }

        override fun onRefresh() {
            // The adapter and listener are made only on the first refresh; later refreshes reuse
            // them.
            if (adapter == null) {
                adapter = Rows(this, loader)
                itemListener = RecyclerAttacher(LinearLayoutManager(violinActivity as Context))
            }
            super.onRefresh()
        }
    }

    class Rows(on: ViewHost, loader: RowsLoader) : ListAdapter(on, loader) {
        override fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder =
                object : RecyclerViewHolder(host, parent, R.layout.search_action_view_suggestion_row) {
                    override fun bind(model: ValueBinding<*, *>, position: Int, section: Int) {
                        // Each row shows the model's "name" as text in tv_suggestion.
                        bindCurrent(model["name"], R.id.tv_suggestion, Screens.TEXT)
                    }
                }
    }

    @Test
    fun fragmentAttachesTakesThePayloadAndShowsItsLoadedList() {
        val intent = Intent(RuntimeEnvironment.getApplication(), TestHostActivity::class.java)
                .putExtra("transport-data", "hello")
        val controller = Robolectric.buildActivity(TestHostActivity::class.java, intent).setup()
        val activity = controller.get()
        val fragment = TestListFragment()
        activity.fragmentManager.beginTransaction().add(android.R.id.content, fragment).commit()
        // Idling runs the transaction, so the fragment is attached before the checks.
        shadowOf(Looper.getMainLooper()).idle()

        // The host lists the fragment in violins under its screenName.
        assertSame(fragment, activity.violins["test_list"])
        assertEquals("hello", fragment.payload)
        assertTrue(fragment.isInitialized)
        assertSame(fragment.adapter, fragment.recyclerView.adapter)
        assertEquals(3, fragment.adapter.count())
        // One request so far, made by the first refresh.
        assertEquals(1, fragment.loader.asked.size)

        AppGlobals.App.refresh("test_list")
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        // App.refresh followed by a resume makes a second request, and the list still holds 3
        // rows.
        assertEquals(2, fragment.loader.asked.size)
        assertEquals(3, fragment.adapter.count())
    }
}
