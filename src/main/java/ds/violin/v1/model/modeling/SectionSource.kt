/*
 * Maps list positions to sections: with ascending sectionIndices such as [0, 3, 7], sectionOf
 * gives 1 for position 5, 2 for position 7, and null before the first index.
 */
package ds.violin.v1.model.modeling

/**
 * Values split into sections; sectionIndices are the list positions of the section headers.
 */
interface SectionSource<LIST, VALUE> {
    val values: LIST
    val sectionIndices: List<Int>

    fun count(): Int = (values as? Collection<*>)?.size ?: 0

    fun getItem(slot: Int): VALUE

    /**
     * Index of the last section starting at or before position; null if none does.
     */
    fun sectionOf(position: Int): Int? = sectionIndices.indexOfLast { it <= position }.takeIf { it >= 0 }
}
