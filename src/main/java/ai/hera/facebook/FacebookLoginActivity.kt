/*
 * Runs Facebook sign-in through a LoginButton, then asks the Graph API for the user's profile and
 * saves the picture URL and name in app preferences. After that request finishes, it clears stored
 * cookies, resets the app session, resends any pending push token and goes back. The LoginButton
 * result only reaches the registered callback because onActivityResult forwards it to
 * callbackManager, which onCreate must create first. Back navigation is blocked until a valid
 * Facebook token exists, so the screen can't be left without logging in.
 */
package ai.hera.facebook

import ai.hera.TheApp
import ai.hera.WebViewActivity
import ai.hera.api.HeraApiService
import ai.hera.api.NoConnectionView
import ai.hera.client.R
import ai.hera.progress.ProgressDialogFragment
import ds.violin.util.Logger
import ds.violin.v1.AppGlobals
import ds.violin.v1.activity.BaseActivity
import ds.violin.v1.network.JobsController
import ds.violin.v1.ui.binding.Screens
import com.facebook.CallbackManager
import ai.hera.firebase.HeraFirebaseInstanceIDService
import com.facebook.FacebookCallback
import ai.hera.facebook.FacebookCallback as FacebookLoginListener
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.analytics.HitBuilders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.Toast

class FacebookLoginActivity: BaseActivity(), NoConnectionView, Screens {
    override var noConnectionView: View? = null
    override var isConnected = true
    override var screenName = "facebook_login"
    override val layoutId: Int?
        get() = R.layout.facebook_login_activity

    /**
     * Assigned in onCreate. onActivityResult uses it, so touching it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var callbackManager: CallbackManager

    companion object {
        private val loadingDialogTag = "SERVER_LOADING_DIALOG"
    }

    fun loginWithFacebook(loginResult: LoginResult, listener: FacebookLoginListener) {

        // The dialog is removed under the same tag at the end of the Graph callback, after the
        // try/catch, so it closes even when parsing fails.
        showDialog(ProgressDialogFragment::class.java, loadingDialogTag)
        // Create a new request for FB
        val params = Bundle()
        // The Graph API returns only the listed fields. "picture.type(large)" asks for the large
        // picture variant, which is read below as picture.data.url.
        params.putSerializable("fields", "id,email,gender,cover,picture.type(large),name")

        val request = GraphRequest(
                loginResult.accessToken,
                "me",
                params,
                HttpMethod.GET,
                GraphRequest.Callback { response ->
                    // handle the result
                    try {
                        if (response != null) {
                            val data = response.jsonObject
                            // The edits are applied only at the end of the try block, so an
                            // exception while reading the picture discards the name too.
                            val prefs = AppGlobals.App.getPreferences().edit()
                            if (data.has("picture")) {
                                prefs.putString("__FB_image", data.getJSONObject("picture").getJSONObject("data").getString("url"))
                            }
                            // If "name" is missing, an empty string is stored.
                            prefs.putString("__FB_username", data.optString("name", ""))
                            prefs.apply()
                        }
                    } catch (e: Exception) {
                        Logger.logException(e)
                    }

                    // Reached whether the response is null, parsed or failed, so the listener is
                    // notified exactly once per request.
                    removeDialog(loadingDialogTag)
                    listener.onComplete()
                }
        )

        // Returns at once; the callback above does all the work when the response arrives.
        request.executeAsync()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        callbackManager = CallbackManager.Factory.create()

        val loginButton = findViewById(R.id.login_button) as LoginButton
        loginButton.setReadPermissions("user_friends")
// Callback registration
        loginButton.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                TheApp.tracker.send(HitBuilders.EventBuilder().setCategory("android").setAction("fb_login_success").build())
                // Hides the button, so no second login can start while the profile request runs.
                loginButton.visibility = View.GONE
                Logger.error("FB login", "Logged in")
                JobsController().cancelAll()

                loginWithFacebook(loginResult, object: FacebookLoginListener {
                    override fun onComplete() {
                        // Posting defers the session teardown to a later pass of this thread's
                        // message loop instead of running it inside the listener call.
                        Handler().post {
                            // Resets the shared flag, so FacebookSession.requireLogin can open
                            // this screen again later.
                            FacebookSession.loginRequested = false
                            val fetch = HeraApiService()
                            fetch.loadCached()
                            val params = fetch.data
                            // Throws if the cached API data has no cookie manager. A null cookie
                            // store is skipped by the safe call below.
                            val cookieManager = params.cookieManager!!
                            val store = cookieManager.cookieStore
                            store?.removeAll()
                            AppGlobals.App.resetSession()
                            HeraFirebaseInstanceIDService.tokenManager.resendPendingToken()
                            this@FacebookLoginActivity.goBack()
                        }
                    }
                })
            }

            override fun onCancel() {
                TheApp.tracker.send(HitBuilders.EventBuilder().setCategory("android").setAction("fb_login_cancel").build())
                Logger.error("FB login", "Canceled")
            }

            override fun onError(exception: FacebookException) {
                TheApp.tracker.send(HitBuilders.EventBuilder().setCategory("android").setAction("fb_login_failed").build())
                Logger.error("FB login", "Error")
                Logger.logException(exception)
            }
        })
        // Both bindings target the same view: this one sets its text, and the next makes a click
        // open WebViewActivity with the terms-of-use title and URL extras.
        bindValue(getString(R.string.agree_privacy_policy), R.id.tv_privacy_policy, Screens.TEXT, this, rootView!!)
        bindValue({
            val i = Intent(this, WebViewActivity::class.java)
            i.putExtra("title", getString(R.string.terms_of_use))
            i.putExtra("url", getString(R.string.terms_of_use_url))
            startActivity(i)
        }, R.id.tv_privacy_policy, Screens.ON_CLICK, this, rootView!!)
    }

    override fun onResume() {
        super<BaseActivity>.onResume()
        NoConnectionView.ConnectionViewHelper.bindPlayingState(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The SDK's CallbackManager must see the result for the LoginButton callbacks (onSuccess,
        // onCancel, onError) to fire.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRefresh() {
        super.onRefresh()
        val logoImage = findViewById(R.id.iv_image) as ImageView
        android.support.v4.graphics.drawable.DrawableCompat.setTint(logoImage.drawable, android.support.v4.content.ContextCompat.getColor(violinActivity as Context, R.color.splash_title))
    }

    override fun onConnectivityChanged(isConnected: Boolean) {
        // Both supertypes implement this method, so each is called explicitly: the
        // NoConnectionView part first, then BaseActivity's.
        super<NoConnectionView>.onConnectivityChanged(isConnected)
        super<BaseActivity>.onConnectivityChanged(isConnected)
    }

    /**
     * Returning true consumes the back press and shows the login-required toast while there is no
     * unexpired token. False lets the normal back handling run.
     */
    override fun consumeBack(): Boolean {
        val ok = FacebookSession.hasValidToken()
        if (ok) {
            return false
        } else {
            showNoLoginToast()
            return true
        }
    }

    override fun onConnectionChanged() = NoConnectionView.ConnectionViewHelper.updateNoConnectionView(this)

    override fun showDisconnectedState() = NoConnectionView.ConnectionViewHelper.showNoConnectionView(this)

    override fun showConnectedState() = NoConnectionView.ConnectionViewHelper.hideNoConnectionView(this)

    private fun showNoLoginToast() = Toast.makeText(this, R.string.login_required, Toast.LENGTH_SHORT).show()
}
