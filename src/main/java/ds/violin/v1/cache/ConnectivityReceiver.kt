/*
 * Tracks network connectivity through one shared receiver. register checks the network-state
 * permission, subscribes to connectivity-change broadcasts and stores a single listener. onReceive
 * compares each broadcast with the last known state and notifies the listener only when that state
 * flips. isConnected queries the connectivity service directly and can poll while a network is
 * still connecting. All state lives in the companion, so every call reads and changes the same
 * flags.
 */
package ds.violin.v1.cache

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager

class ConnectivityReceiver private constructor() : BroadcastReceiver() {

    companion object {
        @JvmField
        var instance: ConnectivityReceiver? = null
        private var listener: ConnectivityListener? = null
        private var intentFilter: IntentFilter? = null
        private var registered = false
        private var connected = false
        private var maxRetries = 10
        private var retryCount = 0
        private var wifiOnly = false

        /**
         * Construction runs the class init block, which stores the instance, marks the state as
         * connected and resets maxRetries.
         */
        init { ConnectivityReceiver() }
    }

    /**
     * The exception thrown for a receiver the context does not hold is swallowed, so the flag
     * still resets; the listener is cleared even when nothing was registered.
     */
    fun unregister(context: Context) {
        if (registered) {
            try {
                context.unregisterReceiver(this)
            } catch (ignored: IllegalArgumentException) {
            }
            registered = false
        }
        listener = null
    }
    fun register(context: Context, connectivityListener: ConnectivityListener) {
        val permission = "android.permission.ACCESS_NETWORK_STATE"
        val res = context.packageManager.checkPermission(permission, context.packageName)
        // Without the permission nothing is registered and the current listener is left in place.
        if (res == PackageManager.PERMISSION_GRANTED) {
            if (registered) {
                if (connectivityListener == listener) {
                    // already registered with the same listener
                    return
                }
                // A different listener replaces the old one through a full unregister followed by
                // a fresh registration.
                unregister(context)
            }
            // register for connectivity changes
            listener = connectivityListener
            intentFilter = IntentFilter()
            intentFilter!!.addAction("android.net.conn.CONNECTIVITY_CHANGE")
            context.registerReceiver(this, intentFilter)
            registered = true
        }
    }
    fun isConnected(context: Context, waitForConnection: Boolean): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        var info = manager.activeNetworkInfo ?: return false
        if (ConnectivityReceiver.wifiOnly && info.type != ConnectivityManager.TYPE_WIFI) {
            return false
        }
        if (!waitForConnection) {
            return info.isConnected
        }

        if (!info.isConnectedOrConnecting) {
            // do not have network connection...
            return false
        }

        // have some network connection...
        // wait for connected while permitting a maximum number of retries
        retryCount = 0
        // Each pass checks the state before comparing retryCount, so with maxRetries 10 there are
        // eleven checks and at most ten 100 ms sleeps, about one second, before giving up.
        while (true) {
            if (info.isConnected) {
                break
            }
            if (retryCount++ == maxRetries) {
                return false
            }
            try {
                Thread.sleep(100)
            } catch (ignored: InterruptedException) {
            }
            info = manager.activeNetworkInfo ?: return false
            // A network that stops connecting during the wait ends it at once with false instead
            // of using up the remaining retries.
            if (!info.isConnectedOrConnecting) {
                return false
            }
        }
        return true
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        if (action == ConnectivityManager.CONNECTIVITY_ACTION) {
            // connected starts as true from init, so a first broadcast reporting no connectivity
            // notifies the listener while one reporting connectivity does not.
            val onConnectivityChangedThen = connected
            connected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)
            if (onConnectivityChangedThen != connected) {
                if (listener != null) {
                    listener!!.onConnectivityChanged(connected)
                }
            }
        }
    }

    interface ConnectivityListener {
        fun onConnectivityChanged(connected: Boolean)
    }

    init {
        instance = this
        connected = true
        maxRetries = 10
    }
}
