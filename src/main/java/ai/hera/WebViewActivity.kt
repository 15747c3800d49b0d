package ai.hera

import ai.hera.client.R
import android.view.View
import android.webkit.WebView

class WebViewActivity : ds.violin.v1.a.a_2()
{
    private var screenName:String = "webview_activity"

    override fun a(value:String) { screenName = value }

    override fun g()
    {
        if (!Y())
        {
            // The intent must carry "title" and "url" strings. A missing extra fails the String
            // cast.
            supportActionBar?.setTitle(intent.extras.get("title") as String)
            (findViewById<View>(R.id.webview) as WebView).apply()
            {
                // The whole user agent string is replaced, not appended to.
                settings.userAgentString = "Android"
                settings.javaScriptEnabled = true
                loadUrl(intent.extras.get("url") as String)
            }
        }

        super.g()
    }

    override fun e_(): Int? = R.layout.webview_activity

    override fun j_(): String = screenName
}
