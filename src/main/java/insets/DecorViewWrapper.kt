package insets

import android.view.View

/** The window's decor view, handed to the system bars controllers. */
class DecorViewWrapper(val view: View)
