package screen

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor

/** The background drawn behind a screen's content: the game's night sky. */
object BackgroundDefaults {
    @JvmField
    val defaultBackground: Brush = SolidColor(Color(0xFF090B19))
}
