package app.web

import android.webkit.WebChromeClient
import android.webkit.WebView

/** Chrome client of the web panel: the page's progress keeps the state's loading flag current. */
class WebChromeClientBridge : WebChromeClient() {
    lateinit var state: WebContentState

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        state.isLoading.value = newProgress < 100
    }
}
