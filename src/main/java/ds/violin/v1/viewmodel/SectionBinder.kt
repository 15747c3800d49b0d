/*
 * Contract for holders that bind a section row from a SectionInfo and its index.
 */
package ds.violin.v1.viewmodel

import ds.violin.v1.widget.adapter.SectionInfo

/** A row holder that binds section rows itself. */
interface SectionBinder {
    fun bind(info: SectionInfo, section: Int)
}
