/*
 * Robolectric tests of ValidatedUserActivity, which shows a URL in a WebView. start() launches the
 * activity with a given intent and runs its pending main-thread work. webViewOf() then finds the
 * WebView in the window. The tests check which URL is loaded, that the activity finishes when
 * there is none, and that back navigates the WebView history rather than closing the screen.
 */
package com.fenbera.tower.rush5.app.presentation

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ValidatedUserActivityTest {
    private val url = "https://backend.example/journey/42"

    private fun start(intent: Intent): ValidatedUserActivity {
        intent.setClassName("com.fenbera.tower.rush5", ValidatedUserActivity::class.java.name)
        val activity = Robolectric.buildActivity(ValidatedUserActivity::class.java, intent).setup().get()
        // Runs any work the activity posted, so the page load has been requested before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * Depth-first search that returns the first WebView found, or null if the tree holds none.
     */
    private fun webViewOf(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webViewOf(g.getChildAt(it)) } }

    @Test
    fun confirmUrlIsLoadedInTheWebView() {
        val webView = webViewOf(start(Intent().putExtra("CONFIRM_URL", url)).window.decorView)!!
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(webView.settings.domStorageEnabled)
    }

    @Test
    fun deepLinkDataWinsOverTheExtra() {
        val link = "https://backend.example/journey/deep"
        // The intent carries both a data URI and the extra, and the data URI is expected to be
        // loaded.
        val activity = start(Intent(Intent.ACTION_VIEW, Uri.parse(link)).putExtra("CONFIRM_URL", url))
        assertEquals(link, shadowOf(webViewOf(activity.window.decorView)!!).lastLoadedUrl)
    }

    @Test
    fun noUrlFinishes() {
        // No data and no extra, so there is no URL to load.
        assertTrue(start(Intent()).isFinishing)
    }

    @Test
    fun backGoesBackInTheHistory() {
        val activity = start(Intent().putExtra("CONFIRM_URL", url))
        val webView = webViewOf(activity.window.decorView)!!
        // Two history entries make canGoBack() true. The client callback then lets the activity
        // react to the new page before back is pressed.
        shadowOf(webView).pushEntryToHistory(url)
        shadowOf(webView).pushEntryToHistory("$url/next")
        shadowOf(webView).webViewClient.doUpdateVisitedHistory(webView, "$url/next", false)
        shadowOf(Looper.getMainLooper()).idle()
        activity.onBackPressedDispatcher.onBackPressed()
        // Back must call goBack() exactly once, and the activity must stay open.
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)
    }
}
