/*
 * Lets a subclass bind values into one root view for one host: bindCurrent hands both to
 * Screens.bindValue, while handleItem stays abstract.
 */
package ds.violin.v1.binding

import android.view.View
import ds.violin.v1.app.violin.ViewHost
import ds.violin.v1.ui.binding.Screens

/** Binds actions to the views under [rootView] for [host]. */
abstract class ActionHandler(val host: ViewHost, val rootView: View) : Screens {

    abstract fun handleItem(item: Any?)

    fun bindCurrent(o: Any?, targetId: Int, spec: Int): Any? = bindValue(o, targetId, spec, host, rootView)
}
