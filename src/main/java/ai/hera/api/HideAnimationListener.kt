/*
 * Ends the slide-down started by hideNoConnectionView: when the animation finishes, the
 * no-connection view is taken out of layout.
 */
package ai.hera.api

import android.view.View
import android.view.animation.Animation

/**
 * Listener for the "No Connection" view to hide itself.
 */
class HideAnimationListener(
        private val connectionView : NoConnectionView
) : Animation.AnimationListener {

    override fun onAnimationRepeat(animation : Animation?) {}

    override fun onAnimationStart(animation : Animation?) {}

    override fun onAnimationEnd(animation : Animation?) {
        connectionView.noConnectionView!!.visibility = View.GONE
        // Detaches the finished animation from the view.
        connectionView.noConnectionView!!.setAnimation(null)
    }

}
