package insets

import android.view.Window
import bars.SystemBarsController

/** System bars controller chosen for API 26 and up; androidx.core picks the platform route itself. */
class Api26SystemBars(window: Window, wrapper: DecorViewWrapper, val kind: Int) :
    SystemBarsController(window, wrapper.view)
