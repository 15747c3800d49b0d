/*
 * Lets an Application initialise the Facebook SDK and activate app-event logging with one call;
 * implementers must be Application subclasses or the cast throws.
 */
package ai.hera.facebook

import android.app.Application
import com.facebook.appevents.AppEventsLogger
import com.facebook.FacebookSdk

interface FacebookSdkHost {
    fun initSdk() {
        val application = this as Application
        FacebookSdk.sdkInitialize(application.applicationContext)
        AppEventsLogger.activateApp(application)
    }
}
