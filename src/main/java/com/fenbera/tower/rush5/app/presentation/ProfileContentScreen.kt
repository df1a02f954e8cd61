package com.fenbera.tower.rush5.app.presentation

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.cashout.RegistrationWebViewClient
import app.ui.drawWebPanel
import app.web.WebChromeClientBridge
import app.web.WebContentState
import app.web.WebNavigator

/** The web screen: the page at url in a full-screen web panel, back going back in its history. */
@Composable
fun ProfileContentScreen(url: String) {
    val state = remember(url) { WebContentState(url) }
    val navigator = remember { WebNavigator() }
    val client = remember { RegistrationWebViewClient() }
    val chromeClient = remember { WebChromeClientBridge() }
    drawWebPanel(
        state = state,
        modifier = Modifier.fillMaxSize(),
        navigator = navigator,
        onCreated = {},
        client = client,
        chromeClient = chromeClient,
    )
}
