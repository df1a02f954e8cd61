/*
 * Slides a graphics layer sideways by a fraction of its width, read from progress on each call:
 * kind 0 moves it by progress, other kinds by progress minus 1, so 0.25 gives -0.75.
 */
package app.cashout

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

class ScaleLayerBlock(val progress: State<Float>, val kind: Int) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        when (kind) {
            0 -> {
                val floatValue = progress.value
                graphicsLayer.translationX = graphicsLayer.size.width * floatValue
            }
            else -> {
                val f = progress.value - 1.0F
                graphicsLayer.translationX = graphicsLayer.size.width * f
            }
        }
    }
}
