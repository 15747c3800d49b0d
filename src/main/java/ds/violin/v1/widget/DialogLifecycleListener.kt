/*
 * Default dialog behaviour for a DialogFragment that also implements ViewHost. The default methods
 * cast this to both types, so any other implementer fails at the cast. createDialog sends the
 * dialog's back key to handleBackPress.
 */
package ds.violin.v1.widget

import android.app.Dialog
import android.app.DialogFragment
import android.content.Context
import android.os.Bundle
import ds.violin.v1.ResourceIds
import ds.violin.v1.app.violin.ViewHost

interface DialogLifecycleListener {
    fun handleBackPress()

    fun fillWindow() {
        (this as DialogFragment).dialog.window.setLayout(-1, -1)
    }

    fun applyTransparentStyle(bundle: Bundle?) {
        (this as DialogFragment).showsDialog = true
        (this as DialogFragment).setStyle(0, ResourceIds.StyleIds.Theme_Transparent)
    }

    fun createDialog(bundle: Bundle?): Dialog {
        val context = (this as ViewHost).violinActivity as Context
        val theme = (this as DialogFragment).theme
        return BackPressDialog(this, context, theme)
    }

    class BackPressDialog(
            private val listener: DialogLifecycleListener,
            context: Context,
            theme: Int
    ) : Dialog(context, theme) {
        /**
         * There is no super call, so the back key never cancels the dialog by itself.
         */
        override fun onBackPressed() {
            listener.handleBackPress()
        }
    }
}
