/*
 * View types for sectioned lists; unless overridden, all section rows share one type and all value
 * rows another.
 */
package ds.violin.v1.widget.adapter

/** View types of a sectioned list: [headerType] for section rows, [getItemViewType] for value rows. */
interface SectionLayout {

    fun headerType(section: Int): Int = HeaderFooterAdapter.TYPE_CONTENT_LIMIT

    /** Type of the value at [position] (a value slot) in [section]. */
    fun getItemViewType(position: Int, section: Int): Int = HeaderFooterAdapter.TYPE_DEFAULT
}
