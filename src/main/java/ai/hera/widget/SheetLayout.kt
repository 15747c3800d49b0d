/*
 * Overlay that hides a tapped view and covers the screen, then reports to a listener. setFab and
 * setFabAnimationEndListener must be called before expandFab, and both stay set until replaced.
 * contractFab, also reached through reset, swaps the visibilities back without animation.
 */
package ai.hera.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewAnimationUtils
import android.widget.FrameLayout

/**
 * Full-screen overlay that grows from a tapped view (the "fab") and reports when it covers the
 * screen. x/y of expandFab are in the sheet's coordinates.
 */
class SheetLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {

    interface OnFabAnimationEndListener {
        fun onFabAnimationEnd()
    }

    private var fab: View? = null
    private var listener: OnFabAnimationEndListener? = null

    fun setFab(fab: View) {
        this.fab = fab
    }

    fun setFabAnimationEndListener(listener: OnFabAnimationEndListener) {
        this.listener = listener
    }

    fun expandFab(x: Float, y: Float, animate: Boolean) {
        fab?.visibility = View.INVISIBLE
        visibility = View.VISIBLE
        // The reveal needs API 21 and a laid-out view; otherwise the listener is called at once.
        if (animate && Build.VERSION.SDK_INT >= 21 && isLaidOut) {
            // Distance to the farthest corner, so the circle covers the whole sheet: on 1080 by
            // 1920 from (64, 300) it is hypot(1016, 1620), about 1912.
            val radius = Math.hypot(Math.max(x, width - x).toDouble(), Math.max(y, height - y).toDouble()).toFloat()
            // Starts at half the fab's width, or at 0 without a fab.
            val reveal = ViewAnimationUtils.createCircularReveal(this, x.toInt(), y.toInt(), (fab?.width ?: 0) / 2f, radius)
            reveal.duration = 300
            reveal.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    listener?.onFabAnimationEnd()
                }
            })
            reveal.start()
        } else {
            listener?.onFabAnimationEnd()
        }
    }

    fun contractFab() {
        visibility = View.INVISIBLE
        fab?.visibility = View.VISIBLE
    }

    fun reset() = contractFab()
}
