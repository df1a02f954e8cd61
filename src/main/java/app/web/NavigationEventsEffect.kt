package app.web

import android.webkit.WebView

/** Carries out on the web view what the navigator asks, for as long as the effect runs. */
suspend fun NavigationEventsEffect(navigator: WebNavigator, webView: WebView) {
    navigator.backRequests.collect {
        if (webView.canGoBack()) webView.goBack()
    }
}
