package app.view

import android.view.View
import android.view.Window

// The per-version paths of setDecorFitsSystemWindows.
object WindowDecorCompat {
    fun setDecorFitsApi35(window: Window, decorFitsSystemWindows: Boolean) {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows)
    }

    // API 30 also keeps the layout-stable flag in step, then lets the window do the rest.
    fun setDecorFitsApi30(window: Window, decorFitsSystemWindows: Boolean) {
        val decorView = window.decorView
        @Suppress("DEPRECATION") val systemUiVisibility = decorView.systemUiVisibility
        @Suppress("DEPRECATION")
        decorView.systemUiVisibility =
            if (decorFitsSystemWindows) {
                systemUiVisibility and View.SYSTEM_UI_FLAG_LAYOUT_STABLE.inv()
            } else {
                systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
        window.setDecorFitsSystemWindows(decorFitsSystemWindows)
    }
}
