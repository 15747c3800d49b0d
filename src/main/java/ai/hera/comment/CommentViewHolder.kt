/*
 * Binds one comment row in a list: the author's name and avatar, an attached image, the comment
 * text, an alternating background and a relative time. The attached image is held at one pixel
 * tall while it loads or fails. When loading finishes, it is stretched to the height that keeps
 * its drawable's aspect ratio at the view's measured width.
 */
package ai.hera.comment

import ai.hera.DisplayUtils
import ai.hera.client.R
import android.graphics.Color
import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import ds.violin.v1.activity.host.ViewHost
import ds.violin.v1.model.list.ListItem
import ds.violin.v1.viewholder.RecyclerViewHolder
import ds.violin.v1.viewholder.binding.Screens
import ds.violin.v1.widget.LazyImageView
import ds.violin.v1.widget.image.ImageSetListener
import ds.violin.v1.widget.image.LazyImage
import ds.violin.v1.ui.binding.Screens.BindOptions

class CommentViewHolder(on: ViewHost, parent: ViewGroup, layout: Int = R.layout.comment_row) : RecyclerViewHolder(on, parent, layout) {
    lateinit var imageView: LazyImageView

    init {
        // The row layout must contain a LazyImageView with id iv_image, or the cast throws at
        // construction.
        imageView = itemView.findViewById<View>(R.id.iv_image) as LazyImageView
    }

    // scales the view's height so the drawable keeps its aspect ratio at the measured width
    private fun resizeImage() {
        val layoutParams = imageView.layoutParams

        val imgWidth = imageView.drawable.intrinsicWidth
        val imgHeight = imageView.drawable.intrinsicHeight

        // Integer arithmetic, multiplying first: at a measured width of 300 with a 600×400
        // drawable, the new height is 300 * 400 / 600 = 200.
        val newHeight = imageView.measuredWidth * imgHeight / imgWidth
        layoutParams.height = newHeight
        imageView.layoutParams = layoutParams
    }

    private fun collapseImage() {
        val layoutParams = imageView.layoutParams
        // A height of 1 rather than 0 keeps the view in the layout while it takes up almost no
        // space.
        layoutParams.height = 1
        imageView.layoutParams = layoutParams
    }

    override fun bind(model: ListItem<*, *>, position: Int, type: Int) {
        bindCurrent(model["userFullName"], R.id.tv_name, BindOptions.TEXT)

        bindCurrent(model["userAvatar"], R.id.iv_small_image, BindOptions.IMAGE)

        bindValueTo(model["image"], imageView, BindOptions.IMAGE, owner)
        // A listener is set on every bind, so a recycled row's callbacks work on this holder's
        // imageView.
        imageView.setOnImageSetListener(object : ImageSetListener {
            override fun onLoadStart(view: LazyImage) {
                collapseImage()
            }

            override fun onLoadFailed(view: LazyImage) {
                collapseImage()
            }

            override fun onLoadSuccess(view: LazyImage) {
                collapseImage()
            }

            // Only onLoadFinished resizes, and it relies on the drawable and the measured width
            // being available at that point.
            override fun onLoadFinished(view: LazyImage) {
                resizeImage()
            }

        })

        bindCurrent(model["text"], R.id.tv_comment, BindOptions.TEXT)

        // Odd positions get the light grey and even ones white, so position 3 is grey and position
        // 4 is white.
        val color = if (position % 2 == 1) Color.parseColor("#F7F7F7") else Color.WHITE
        itemView.setBackgroundColor(color)

        // created must be a String in ISO format, or the cast or the parsing fails.
        val date = DisplayUtils.parseIsoDate(model["created"] as String).time

        // The time is measured against the current clock at bind time, with seconds as the
        // smallest unit shown, and stays fixed until the row is bound again.
        val relDate = DateUtils.getRelativeTimeSpanString(date, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS)
        bindCurrent(relDate, R.id.tv_time, BindOptions.TEXT)
    }

}
