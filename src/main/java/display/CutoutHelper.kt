package display

import android.view.WindowManager

object CutoutHelper {

    /** Lets the window draw into the display cutout along the short edges (API 28+). */
    @JvmStatic
    fun applyCutoutMode(attrs: WindowManager.LayoutParams) {
        attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
    }
}
