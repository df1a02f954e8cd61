package app.web

import android.webkit.WebView
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** What the web panel shows: the page to load, the web view once created, and whether a page is loading. */
class WebContentState(val url: String) {
    val webView: MutableState<WebView?> = mutableStateOf(null)
    val isLoading: MutableState<Boolean> = mutableStateOf(false)
}
