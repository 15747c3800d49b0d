/*
 * Drives the slide-up started by showNoConnectionView, making the view visible as the animation
 * begins.
 */
package ai.hera.api

import android.view.View
import android.view.animation.Animation

/**
 * Listener for the "No Connection" view to show itself.
 */
class ShowAnimationListener(
        private val connectionView : NoConnectionView
) : Animation.AnimationListener {

    override fun onAnimationRepeat(animation : Animation?) {}

    override fun onAnimationStart(animation : Animation?) {
        // Set at the start rather than the end, so the view is drawn while it slides in.
        connectionView.noConnectionView!!.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animation : Animation?) {
        // Detaches the finished animation from the view.
        connectionView.noConnectionView!!.setAnimation(null)
    }

}
