package app.web

import android.webkit.WebView

/** Loads the state's page into the web view. */
fun PageContentEffect(state: WebContentState, webView: WebView) {
    webView.loadUrl(state.url)
}
