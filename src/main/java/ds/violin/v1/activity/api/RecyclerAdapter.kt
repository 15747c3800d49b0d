package ds.violin.v1.activity.api

import android.support.v7.widget.RecyclerView
import ds.violin.v1.app.violin.ViewHost

/** Adapter of a host's list; its holders bind against [host]. */
abstract class RecyclerAdapter(val host: ViewHost) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** Number of values, without header, footer and section rows. */
    abstract fun count(): Int
}
