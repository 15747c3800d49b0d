/*
 * Reads the loaded result as a JSONArray; any other or missing result yields a new, unstored empty
 * array.
 */
package ds.violin.v1.model

import ds.violin.v1.data.source.DataSource
import org.json.simple.JSONArray

/**
 * An entity whose loader completes with a JSONArray.
 */
open class JSONArrayEntity(loader: DataSource) : JSONEntity(loader) {
    fun getResult(): JSONArray = result as? JSONArray ?: JSONArray()
}
