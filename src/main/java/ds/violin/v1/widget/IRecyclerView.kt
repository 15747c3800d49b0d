package ds.violin.v1.widget

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

/** The list view of violin layouts. */
open class IRecyclerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle)
