package screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush

/**
 * The app's frame around a screen: MaterialTheme (with the given colour scheme and shapes, or the
 * current ones when null) over a full-size background.
 */
@Composable
fun renderContent(colorScheme: ColorScheme?, shapes: Shapes?, background: Brush, content: @Composable () -> Any?) {
    MaterialTheme(colorScheme ?: MaterialTheme.colorScheme, shapes ?: MaterialTheme.shapes) {
        Box(modifier = Modifier.fillMaxSize().background(background)) { content() }
    }
}
