/*
 * An AppCompat image view that hands URL loading to the shared LazyImage loader. It keeps its
 * listener in a field and gives load a lambda that reads that field. Callbacks therefore reach
 * whichever listener is set when they run, even one set after the load began.
 */
package ds.violin.v1.widget

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import ds.violin.v1.widget.image.ImageSetListener
import ds.violin.v1.widget.image.LazyImage

/** Image view whose image comes from a URL (see LazyImage). */
class LazyImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle), LazyImage {

    private var listener: ImageSetListener? = null

    override fun setImageUrl(url: String?) {
        LazyImage.load(this, url) { listener }
    }

    override fun setOnImageSetListener(listener: ImageSetListener?) {
        this.listener = listener
    }
}
