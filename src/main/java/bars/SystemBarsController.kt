package bars

import android.view.View
import android.view.Window
import androidx.core.view.WindowInsetsControllerCompat

/** Hides the system bars of a window and sets how they come back; hands on to androidx.core. */
abstract class SystemBarsController(window: Window, decorView: View) {

    private val controller = WindowInsetsControllerCompat(window, decorView)

    /** Hides the bars of the given WindowInsetsCompat.Type mask (519 = systemBars()). */
    fun hide(types: Int) = controller.hide(types)

    /** Hidden bars reappear for a moment when the user swipes from the screen's edge. */
    fun applyBehavior() {
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
}
