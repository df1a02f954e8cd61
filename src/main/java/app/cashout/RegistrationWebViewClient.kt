/*
 * Page starts and finishes drive the panel's loading flag, and each history update copies the web
 * view's canGoBack into the navigator, so back handling can be read from Compose state.
 */
package app.cashout

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient
import app.web.WebContentState
import app.web.WebNavigator

/** Web view client of the web panel: keeps the state's loading flag and the navigator's canGoBack current. */
class RegistrationWebViewClient : WebViewClient() {
    /**
     * Both lateinit fields must be assigned before the web view's first callback. Reading either
     * one earlier throws UninitializedPropertyAccessException.
     */
    lateinit var state: WebContentState
    lateinit var navigator: WebNavigator

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        state.isLoading.value = true
    }

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        state.isLoading.value = false
    }

    override fun doUpdateVisitedHistory(view: WebView, url: String?, isReload: Boolean) {
        super.doUpdateVisitedHistory(view, url, isReload)
        navigator.canGoBack.value = view.canGoBack()
    }
}
