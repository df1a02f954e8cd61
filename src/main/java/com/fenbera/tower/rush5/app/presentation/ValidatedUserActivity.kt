/*
 * Opens a Compose screen for a URL taken from the launching intent, edge to edge with transparent
 * system bars, and closes straight away when no URL is present.
 */
package com.fenbera.tower.rush5.app.presentation

import androidx.core.view.WindowCompat
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import android.os.Bundle

class ValidatedUserActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = android.graphics.Color.TRANSPARENT
        window.navigationBarColor = android.graphics.Color.TRANSPARENT

        // 优先从外链 deep link 取 URL，其次从 Intent extra 取（兼容直接跳转）
        val targetUrl = intent?.data?.toString()
            ?: intent.getStringExtra("CONFIRM_URL")

        // Returning here skips setContent, so nothing is shown before the activity finishes.
        if (targetUrl.isNullOrBlank()) {
            finish()
            return
        }

        setContent {
            ProfileContentScreen(url = targetUrl)
        }
    }
}
