package ai.hera.facebook

import android.app.Application
import com.facebook.a.g
import com.facebook.n

interface FacebookSdkHost {
    fun initSdk() {
        // This throws ClassCastException unless it is implemented by the Application.
        val application = this as Application
        n.a(application.applicationContext)
        g.a(application)
    }
}
