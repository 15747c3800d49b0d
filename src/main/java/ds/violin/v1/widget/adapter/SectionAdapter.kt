/*
 * Adds section header rows between content rows. sectionIndices holds each section header's
 * position among the content positions, and sectionInfos holds the matching data. Each position is
 * either a header row, bound from sectionInfos, or a content slot, found by subtracting the
 * section headers before it.
 */
package ds.violin.v1.widget.adapter

import ds.violin.v1.app.violin.ViewHost
import ds.violin.v1.model.modeling.SectionSource
import ds.violin.v1.model.modeling.ValueBinding
import ds.violin.util.Logger
import ds.violin.v1.viewmodel.RecyclerViewHolder
import ds.violin.v1.viewmodel.SectionBinder
import ds.violin.v1.viewmodel.binding.ModelBinder
import java.io.Serializable

abstract class SectionAdapter<LIST, VALUE>(on: ViewHost) : HeaderFooterAdapter(on),
        SectionSource<LIST, VALUE>, SectionLayout {

    override val sectionIndices = ArrayList<Int>()

    open val sectionInfos = ArrayList<SectionInfo>()

    override fun getItemCount(): Int {
        // Example: five items, two sections, a header and a footer give 9 positions.
        return count() + sectionIndices.size + (if (headerView == null) 0 else 1) + if (footerView == null) 0 else 1
    }

    override fun itemType(position: Int): Int {
        // A position with no section maps to -1, so its slot equals its position.
        val section = sectionOf(position) ?: -1

        return if (sectionIndices.contains(position)) {
            headerType(section)
        } else {
            // every section header before this row takes one position
            val slot = position - (section + 1)
            getItemViewType(slot, section)
        }
    }

    override fun bind(binder: RecyclerViewHolder, position: Int) {
        // Any failure, such as a bad cast or a missing section info, is logged and leaves the row
        // unbound instead of throwing.
        try {

            val section = sectionOf(position) ?: -1

            if (sectionIndices.contains(position)) {
                if (binder is SectionBinder) {
                    binder.bind(sectionInfos[section], section)
                } else if (binder is RecyclerViewHolder) {
                    binder.bind(sectionInfos[section] as ValueBinding<Map<String, Serializable>, Serializable>, position, section)
                } else {
                    (binder as ModelBinder<ValueBinding<*, *>>).bind(sectionInfos[section]!!)
                }
            } else {
                val slot = position - (section + 1)
                val binding = binding(slot, section)
                if (binder is RecyclerViewHolder) {
                    binder.bind(binding, slot, section)
                } else {
                    (binder as ModelBinder<ValueBinding<*, *>>).bind(binding)
                }
            }
        } catch (e: Throwable) {
            Logger.logException(e)
        }
    }

    /**
     * Keys are the content slots where sections start, taken in map order. Keys 0 and 3 give
     * section headers at positions 0 and 4, so position 5 in section 1 is slot 5 - 2 = 3.
     */
    open fun setSections(sectionsInfo: LinkedHashMap<Int, Any?>) {
        sectionInfos.clear()
        sectionIndices.clear()
        var offset = 0
        for (i in sectionsInfo.keys) {
            val info = sectionsInfo[i]
            if (info is SectionInfo) {
                sectionInfos.add(info)
            } else {
                val newInfo = SectionInfo()
                sectionInfos.add(newInfo)
                if (info is String) {
                    newInfo.put("label", info)
                } else {
                    // A value that is neither a SectionInfo nor a String is stored under data; a
                    // null value fails this cast.
                    newInfo.put("data", info as Serializable)
                }
            }
            sectionIndices.add(i + offset++)
        }
    }
}
