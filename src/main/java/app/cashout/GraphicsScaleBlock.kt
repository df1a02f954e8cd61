package app.cashout

import androidx.compose.ui.graphics.GraphicsLayerScope

/**
 * Kind 0 shifts the layer by scale widths; other kinds shift by scale minus 1, so 0.5 gives minus
 * half a width.
 */
class GraphicsScaleBlock(val kind: Int, val scale: Float) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        when (kind) {
            0 -> {
                graphicsLayer.translationX = graphicsLayer.size.width * scale
            }
            else -> {
                val f = scale - 1.0F
                graphicsLayer.translationX = graphicsLayer.size.width * f
            }
        }
    }
}
