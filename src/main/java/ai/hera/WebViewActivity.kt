/*
 * Shows a web page whose action-bar title and URL come from the launching intent's "title" and
 * "url" extras; the setup runs only once, before initialization.
 */
package ai.hera

import ai.hera.client.R
import android.view.View
import android.webkit.WebView

class WebViewActivity : ds.violin.v1.activity.BaseActivity()
{
    override var screenName: String = "webview_activity"


    override fun onRefresh()
    {
        if (!isInitialized)
        {
            // If either extra is missing, the cast to String throws.
            supportActionBar?.setTitle(intent.extras.get("title") as String)
            (findViewById(R.id.webview) as WebView).apply()
            {
                // The user-agent string and JavaScript are set before the page loads.
                settings.userAgentString = "Android"
                settings.javaScriptEnabled = true
                loadUrl(intent.extras.get("url") as String)
            }
        }

        super.onRefresh()
    }

    override val layoutId: Int? = R.layout.webview_activity

}
