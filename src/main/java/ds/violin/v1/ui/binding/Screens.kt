/*
 * Binds single values to views by integer mode: bindValue finds the target under a parent, and
 * bindValueTo switches on the mode to set text, images, flags, visibility or a click action,
 * returning the bound view. Most modes cast the value and the view, so a mismatched pair fails
 * with an exception. Click values become listeners in the companion, and a Navigation opens its
 * target activity through the host or the Activity found behind the view's context.
 */
package ds.violin.v1.ui.binding

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import ds.violin.v1.activity.api.ViolinActivity
import ds.violin.v1.app.violin.ViewHost
import ds.violin.v1.view.binding.Navigation
import ds.violin.v1.widget.image.LazyImage

/** Binds values to views by mode ([BindOptions]). */
interface Screens {

    /** The view [id] inside [view]; 0 is [view] itself. */
    fun bindView(id: Int, view: View): View =
            if (id == 0) view else view.findViewById(id) ?: throw IllegalArgumentException("no view $id")

    /** Binds [entryPoint] to the view [targetId] inside [parent]; returns that view, or null if there is none. */
    fun bindValue(entryPoint: Any?, targetId: Int, spec: Int, on: ViewHost?, parent: View): Any? {
        // A missing id gives null here instead of throwing as bindView does.
        val target: View = (if (targetId == 0) parent else parent.findViewById<View>(targetId)) ?: return null
        return bindValueTo(entryPoint, target, spec, on)
    }

    fun bindValueTo(o: Any?, target: View, spec: Int, on: ViewHost?): Any? {
        when (spec) {
            // e.g. 42 shows "42", a CharSequence keeps its spans, and null shows empty text
            // because checkValid rejects it.
            TEXT -> (target as TextView).text = if (!checkValid(o)) "" else o as? CharSequence ?: o.toString()
            TEXT_RESOURCE -> (target as TextView).setText(o as Int)
            // An Int is a drawable id; anything else is read as a URL, blank or null passed on as
            // null.
            IMAGE -> when (o) {
                is Int -> (target as ImageView).setImageResource(o)
                else -> {
                    val url = o?.toString()?.takeIf { it.isNotBlank() }
                    if (target is LazyImage) target.setImageUrl(url) else LazyImage.load(target as ImageView, url)
                }
            }
            IMAGE_RESOURCE -> (target as ImageView).setImageResource(o as Int)
            // Boolean modes test o == true, so null or a non-Boolean acts as false; GONE works
            // opposite to VISIBILITY.
            SELECTED -> target.isSelected = o == true
            VISIBILITY -> target.visibility = if (o == true) View.VISIBLE else View.GONE
            GONE -> target.visibility = if (o == true) View.GONE else View.VISIBLE
            ENABLED -> target.isEnabled = o == true
            ON_CLICK, NAVIGATE -> target.setOnClickListener(clickListener(o, target, on))
            else -> throw IllegalArgumentException("unknown bind mode $spec")
        }
        return target
    }

    fun checkValid(value: Any?): Boolean = value != null

    /**
     * Bind modes. TEXT takes any value (null shows ""), TEXT_RESOURCE a string id, IMAGE a URL or
     * drawable id, IMAGE_RESOURCE a drawable id; SELECTED, VISIBILITY, GONE and ENABLED a Boolean;
     * ON_CLICK and NAVIGATE a View.OnClickListener, a function or a [Navigation].
     */
    companion object BindOptions {
        const val TEXT = 1
        const val TEXT_RESOURCE = 2
        const val IMAGE = 3
        const val IMAGE_RESOURCE = 4
        const val SELECTED = 5
        const val VISIBILITY = 6
        const val GONE = 7
        const val ENABLED = 8
        const val ON_CLICK = 9
        const val NAVIGATE = 10

        /**
         * Unsupported values throw when binding, not when the view is clicked.
         */
        private fun clickListener(o: Any?, target: View, on: ViewHost?): View.OnClickListener? = when (o) {
            null -> null
            is View.OnClickListener -> o
            is Navigation -> View.OnClickListener { navigate(o, target, on) }
            is Function0<*> -> View.OnClickListener { o() }
            else -> throw IllegalArgumentException("not a click action: $o")
        }

        /** Opens the navigation's activity from [on]'s activity, else from the view's activity. */
        private fun navigate(navigation: Navigation, target: View, on: ViewHost?) {
            // Tries the host as a ViolinActivity, then the host's violinActivity, then the
            // Activity behind the view's context.
            val activity = on as? ViolinActivity ?: on?.violinActivity ?: activityOf(target.context)
            // With no ViolinActivity, the companion starter is used from the found Activity, or
            // from the view's context if none was found.
            if (activity is ViolinActivity) activity.openActivity(navigation.target, navigation.payload)
            else ViolinActivity.Companion.startActivity(activity as Context? ?: target.context,
                    navigation.target, navigation.payload, null)
        }

        private fun activityOf(context: Context): Activity? {
            var c: Context? = context
            // Unwraps ContextWrapper layers, such as a theme wrapper around the Activity, until an
            // Activity appears; a context that is not a wrapper ends in null.
            while (c is ContextWrapper) {
                if (c is Activity) return c
                c = c.baseContext
            }
            return null
        }
    }
}
