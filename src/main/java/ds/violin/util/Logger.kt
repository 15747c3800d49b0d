/*
 * Sends error, warning and debug messages to the Android log and prints exception stack traces,
 * doing nothing unless App.isDebug() returns true.
 */
package ds.violin.util

import android.util.Log
import ds.violin.v1.AppGlobals.App

object Logger {
    @JvmField val instance = this

    fun error(title:String, error: String) {
        if (App.isDebug())
            Log.e(title, error)
    }

    fun logException(throwable: Throwable?) {
        // Null throwables are silently skipped.
        if(null != throwable && App.isDebug())
            throwable.printStackTrace()
    }

    fun warning(title: String, warning: String) {
        if (App.isDebug())
            Log.w(title, warning)
    }


    fun debug(title: String, warning: String) {
        if (App.isDebug())
            Log.d(title, warning)
    }
}
