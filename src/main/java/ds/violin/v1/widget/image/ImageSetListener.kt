/*
 * LazyImage.load reports here; a blank URL gets onLoadFailed but no onLoadFinished.
 */
package ds.violin.v1.widget.image

/** Progress of a LazyImage load; every call is posted to the main thread. */
interface ImageSetListener {
    fun onLoadStart(view: LazyImage)
    fun onLoadFailed(view: LazyImage)
    fun onLoadSuccess(view: LazyImage)
    fun onLoadFinished(view: LazyImage)
}
