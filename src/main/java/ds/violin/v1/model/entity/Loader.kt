package ds.violin.v1.model.entity

import ds.violin.v1.data.source.DataSource

/**
 * A paged loader: before each page its list puts "offset" and "page_size" (Int) into params.
 */
interface Loader : DataSource {
    val params: HashMap<String, Any>
}
