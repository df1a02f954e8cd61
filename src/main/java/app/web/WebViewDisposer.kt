package app.web

import android.webkit.WebView

/** Default release of the panel's web view: destroys it. */
object WebViewDisposer : (WebView) -> Unit {
    override fun invoke(webView: WebView) {
        webView.destroy()
    }
}
