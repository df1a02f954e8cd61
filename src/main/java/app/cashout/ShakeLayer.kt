package app.cashout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.graphics.GraphicsLayerScope

/** Shakes the whole scene sideways by the shake offset, given in dp and drawn in pixels. */
class ShakeLayer(val shakeOffset: Animatable<Float, AnimationVector1D>, val density: Float) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.translationX = shakeOffset.value * density
    }
}
