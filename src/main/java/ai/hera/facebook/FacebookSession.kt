/*
 * Shares Facebook login state across activities. The companion holds one process-wide
 * loginRequested flag together with static token checks and logout. The instance methods let an
 * implementing activity gate itself on login: requireLogin opens FacebookLoginActivity once, and
 * won't open it again until the flag is cleared, either by that activity after success or by
 * clearLoginFlag. requireLogin needs the implementer to be both a ViolinActivity and an Activity.
 */
package ai.hera.facebook

import ai.hera.HomeActivity
import ai.hera.firebase.HeraFirebaseInstanceIDService
import android.app.Activity
import com.facebook.AccessToken
import com.facebook.login.LoginManager
import ds.violin.v1.AppGlobals
import ds.violin.v1.app.violin.ActivityViolin
import ds.violin.v1.app.violin.EntityHost
import ds.violin.v1.network.JobsController
import java.io.Serializable
import ds.violin.v1.activity.api.ViolinActivity

interface FacebookSession {
    companion object {
        /**
         * Lives in the companion, so every implementer and FacebookLoginActivity read and write
         * the same value.
         */
        var loginRequested = false

        /**
         * Gets the current access token string.
         *
         * @return The current access token string, or null if there is none.
         */
        val accessTokenString: String?
            get() {
                var result: String? = null

                // Any throwable, including the one raised when there is no current token, leaves
                // the result null.
                try {
                    result = AccessToken.getCurrentAccessToken().token
                }
                catch (e: Throwable) {
                    // No current token
                }

                return result
            }

        fun hasValidToken(): Boolean {
            return AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired
        }

        fun logout() {
            JobsController().cancelAll()
            LoginManager.getInstance().logOut()


            // With no current activity, only the job cancel and the SDK logout happen; there is no
            // navigation.
            val activity = AppGlobals.App.activity as ViolinActivity?

            if (activity != null) {
                activity.onLogout()
                activity.openRootActivity(HomeActivity::class.java)
            }
        }
    }

    val isLoggedIn: Boolean

    fun storeSession(packaged: Serializable?): Serializable? {
        // Calls onRefresh only for a FacebookPayload on an EntityHost implementer. The argument is
        // returned unchanged in every case.
        if (packaged is FacebookPayload && this is EntityHost) {
            onRefresh()
        }

        return packaged
    }

    /**
     * Refresh push token if the user has logged in
     */
    fun refreshPush() {
        if (hasValidToken()) {
            HeraFirebaseInstanceIDService.tokenManager.resendPendingToken()
        }
    }

    fun checkLoggedIn(): Boolean {
        return isLoggedIn
    }

    fun requireLogin(): Boolean {
        if (!hasValidToken()) {
            // Repeated calls while the login screen is pending open nothing new; they still return
            // false until a valid token exists.
            if (!loginRequested) {
                (this as ViolinActivity).openActivity(FacebookLoginActivity::class.java)
                // The following overridePendingTransition(0, 0) turns off the transition animation
                // for the login screen.
                loginRequested = true
                (this as Activity).overridePendingTransition(0, 0)
            }
            return false
        }

        return true
    }

    fun clearLoginFlag() {
        loginRequested = false
    }
}
