package app.cashout

import androidx.compose.ui.graphics.GraphicsLayerScope

/**
 * Kind 0 shifts the layer by offset widths; other kinds shift by offset minus 1, so 0.5 gives minus
 * half a width.
 */
class GraphicsScaleBlock(val kind: Int, val offset: Float) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        when (kind) {
            0 -> {
                graphicsLayer.translationX = graphicsLayer.size.width * offset
            }
            else -> {
                val f = offset - 1.0F
                graphicsLayer.translationX = graphicsLayer.size.width * f
            }
        }
    }
}
