package app.web

import android.content.Context
import android.webkit.WebView
import android.widget.FrameLayout
import app.cashout.RegistrationWebViewClient

/** Creates the panel's web view (JavaScript and DOM storage on), sets both clients and stores it in the state. */
class WebViewFactory(
    private val onCreated: (WebView) -> Unit,
    private val layoutParams: FrameLayout.LayoutParams,
    private val state: WebContentState,
    private val chromeClient: WebChromeClientBridge,
    private val client: RegistrationWebViewClient,
) : (Context) -> WebView {
    override fun invoke(context: Context): WebView {
        val webView = WebView(context)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        onCreated(webView)
        webView.layoutParams = layoutParams
        webView.webChromeClient = chromeClient
        webView.webViewClient = client
        state.webView.value = webView
        return webView
    }
}
