/*
 * Checks how ListAdapter lays out positions for a header, section rows and a footer, and how it
 * pages. RowsLoader completes within the call with rows named by their index, so every assertion
 * can follow a load directly. Rows builds holders that record what they bind in bound, and its
 * pageSize decides the paging parameters the loader is asked for.
 */
package ds.violin.v1.widget

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import ai.hera.client.R
import ds.violin.v1.App
import ds.violin.v1.activity.TestHostActivity
import ds.violin.v1.data.AsyncLoader
import ds.violin.v1.model.entity.Loader
import ds.violin.v1.model.modeling.ValueBinding
import ds.violin.v1.view.RecyclerViewHolder
import ds.violin.v1.widget.adapter.HeaderFooterAdapter.Companion.TYPE_CONTENT_LIMIT
import ds.violin.v1.widget.adapter.HeaderFooterAdapter.Companion.TYPE_FOOTER
import ds.violin.v1.widget.adapter.HeaderFooterAdapter.Companion.TYPE_HEADER
import org.json.simple.JSONArray
import org.json.simple.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = App::class)
class ListAdapterTest {
    /** Pages of rows named by their index, [total] rows in all; records the paging parameters. */
    class RowsLoader(private val total: Int) : AsyncLoader("rows"), Loader {
        /**
         * Every load records the offset and page size it was asked for.
         */
        val asked = ArrayList<Pair<Any?, Any?>>()
        override fun load(completion: (Any?, Throwable?) -> Unit) {
            asked.add(params["offset"] to params["page_size"])
            // Without paging parameters, the load returns all rows starting from 0.
            val from = params["offset"] as Int? ?: 0
            val size = params["page_size"] as Int? ?: total
            completion(JSONArray().apply {
                // Rows run from the offset up to offset plus size, cut at total; offset 4 with
                // size 2 and total 5 gives only row4.
                for (i in from until minOf(total, from + size)) add(JSONObject().apply { put("name", "row$i") })
            }, null)
        }
    }

    private val host = Robolectric.buildActivity(TestHostActivity::class.java).setup().get()
    private val bound = ArrayList<String>()

    private inner class Rows(loader: RowsLoader, override val pageSize: Int? = null) : ListAdapter(host, loader) {
        // Content types are 10 plus the section index, kept apart from the header, footer and
        // section types.
        override fun getItemViewType(position: Int, section: Int) = 10 + section
        override fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder =
                object : RecyclerViewHolder(host, parent, R.layout.search_action_view_suggestion_row) {
                    override fun bind(model: ValueBinding<*, *>, position: Int, section: Int) {
                        // Data rows have a name, while section rows are bound to their label.
                        bound.add("${model["name"] ?: model["label"]}@$position/$section")
                    }
                }
    }

    @Test
    fun headerSectionsAndFooterTakeTheirPositions() {
        val adapter = Rows(RowsLoader(5))
        adapter.load { _, _ -> }
        // The keys are the data indexes where sections start, so One comes before row0 and Two
        // before row2.
        adapter.setSections(linkedMapOf<Int, Any?>(0 to "One", 2 to "Two"))
        adapter.headerView = View(host)
        adapter.footerView = View(host)

        assertEquals(5, adapter.count())
        // One header, two section rows, five data rows and one footer make 9.
        assertEquals(9, adapter.itemCount)
        val types = (0 until 9).map { adapter.getItemViewType(it) }
        assertEquals(listOf(TYPE_HEADER, TYPE_CONTENT_LIMIT, 10, 10, TYPE_CONTENT_LIMIT, 11, 11, 11, TYPE_FOOTER), types)

        val parent = FrameLayout(host)
        for (position in 0 until 9) {
            val holder = adapter.onCreateViewHolder(parent, types[position])
            adapter.onBindViewHolder(holder, position)
        }
        // Data rows report their data index. Section rows report their adapter position less the
        // header, so One at 1 gives 0 and Two at 4 gives 3. The header and footer bind nothing.
        assertEquals(listOf("One@0/0", "row0@0/0", "row1@1/0", "Two@3/1", "row2@2/1", "row3@3/1", "row4@4/1"), bound)
    }

    @Test
    fun pagesAreAppendedUntilAShortOne() {
        val loader = RowsLoader(5)
        val adapter = Rows(loader, pageSize = 2)
        // The first load asks for offset 0 and size 2.
        adapter.load { _, _ -> }
        assertTrue(adapter.isLoaded())
        assertFalse(adapter.isAllLoaded)
        adapter.loadNextPage { _, _ -> }
        adapter.loadNextPage { _, _ -> }

        // Each next page starts where the loaded rows end, and the third gets only row4, a short
        // page.
        assertEquals(listOf<Pair<Any?, Any?>>(0 to 2, 2 to 2, 4 to 2), loader.asked)
        assertEquals(5, adapter.count())
        assertEquals("row4", (adapter.getItem(4) as JSONObject)["name"])
        // A page shorter than pageSize marks everything as loaded.
        assertTrue(adapter.isAllLoaded)

        adapter.invalidate()
        assertFalse(adapter.isLoaded())
        // invalidate drops the loaded rows as well as the loaded flag.
        assertEquals(0, adapter.count())
    }
}
