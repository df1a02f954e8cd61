package insets

import android.view.Window
import bars.SystemBarsController

/** System bars controller chosen for API 30 and up (kind 1) or below 26 (kind 0); androidx.core picks the platform route itself. */
class Api30SystemBars(window: Window, wrapper: DecorViewWrapper, val kind: Int) :
    SystemBarsController(window, wrapper.view)
