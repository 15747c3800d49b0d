package ai.hera.api

import ai.hera.client.R
import android.content.Context
import android.graphics.PorterDuff
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ProgressBar
import android.widget.RelativeLayout
import ds.violin.v1.app.violin.ViewHost
import ds.violin.v1.cache.ConnectivityReceiver
import ds.violin.v1.cache.ConnectivityReceiver.ConnectivityListener

/**
 * Interface for views that show or hide a "no connection" message as connectivity changes.
 */
interface NoConnectionView : ConnectivityListener {

    var isConnected : Boolean
    var noConnectionView : View?

    override fun onConnectivityChanged(connected : Boolean) {
        // Routes through setConnectedState, so onConnectionChanged fires only when the flag
        // actually changes.
        ConnectionViewHelper.setConnectedState(this, connected)
    }

    /**
     * Called after the connectivity state has changed.
     */
    fun onConnectionChanged() {}

    /**
     * Called by [ConnectionViewHelper.updateNoConnectionView] when there is no connection
     */
    fun showDisconnectedState()

    /**
     * Called by [ConnectionViewHelper.updateNoConnectionView] when there is a connection
     */
    fun showConnectedState()

    object ConnectionViewHelper {
        /**
         * Reads the current connectivity and passes it to [NoConnectionView.onConnectivityChanged].
         */
        @JvmStatic
        fun bindPlayingState(b : NoConnectionView) {
            // Implementers must also be a ViewHost; otherwise this cast throws.
            with (b as ViewHost) {
                val connected = ConnectivityReceiver.instance!!.isConnected(violinActivity as Context, false)
                b.onConnectivityChanged(connected)
            }
        }

        /**
         * Sets the [NoConnectionView.isConnected] flag and calls [NoConnectionView.onConnectionChanged]
         * only if the state changed.
         *
         * @param connected Whether the connection is available
         */
        @JvmStatic
        fun setConnectedState(b : NoConnectionView, connected : Boolean) {
            // Repeated reports of the same state are ignored, so onConnectionChanged runs once per
            // real change.
            if (b.isConnected != connected) {
                b.isConnected = connected
                b.onConnectionChanged()
            }
        }

        /**
         * Create/update the [NoConnectionView.noConnectionView] view to show the proper state.
         */
        @JvmStatic
        fun updateNoConnectionView(b : NoConnectionView) {
            if (b.noConnectionView == null) {
                // The view is only created when the first disconnect arrives.
                if (b.isConnected) return // connected; no view needed
                // With no root view yet, nothing is created and no state is shown.
                val root = with (b as ViewHost) { rootView } ?: return
                // A layout that already contains no_connection_view uses that view instead of a
                // generated one.
                b.noConnectionView = root.findViewById(R.id.no_connection_view)
                if (b.noConnectionView == null) {
                    // Wrap our root in a RelativeLayout if it isn't one already
                    val wrapper = if (root is RelativeLayout) root else with (b as ViewHost) {
                        val nlp = RelativeLayout(violinActivity as Context)
                        // Root must already be attached to a ViewGroup parent, or this cast
                        // throws.
                        val parent = root.parent as ViewGroup
                        // A view can have only one parent, so root must leave its parent before it
                        // joins the wrapper.
                        parent.removeView(root)
                        parent.addView(nlp, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        nlp.addView(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        nlp
                    }

                    // Inflate and attach the "No Connection" view
                    b.noConnectionView = with(b  as ViewHost) { inflateView(R.layout.no_connection, wrapper, false) }
                    (b.noConnectionView!!.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    (b.noConnectionView!!.findViewById(R.id.loading_progress_bar) as ProgressBar)
                            .indeterminateDrawable.setColorFilter(ContextCompat.getColor((b as ViewHost).violinActivity as Context, R.color.text_inverse), PorterDuff.Mode.SRC_IN)
                    // Added after root, so it draws above the wrapped content.
                    wrapper.addView(b.noConnectionView)
                }
            }
            // Once the view exists, every call re-applies the current state.
            if (b.isConnected) b.showConnectedState() else b.showDisconnectedState()
        }

        /**
         * Shows [NoConnectionView.noConnectionView] (slide up).
         */
        @JvmStatic
        fun showNoConnectionView(b : NoConnectionView) {
            val slideUp = AnimationUtils.loadAnimation((b as ViewHost).violinActivity as Context, R.anim.slide_in_bottom)
            slideUp.setAnimationListener(ShowAnimationListener(b))
            // Requires noConnectionView to be set, i.e. updateNoConnectionView ran while
            // disconnected.
            b.noConnectionView!!.startAnimation(slideUp)
        }

        /**
         * Hides [NoConnectionView.noConnectionView] (slide down).
         */
        @JvmStatic
        fun hideNoConnectionView(b : NoConnectionView) {
            val slideDown = AnimationUtils.loadAnimation((b as ViewHost).violinActivity as Context, R.anim.slide_out_bottom)
            slideDown.setAnimationListener(HideAnimationListener(b))
            b.noConnectionView!!.startAnimation(slideDown)
        }
    }
}
