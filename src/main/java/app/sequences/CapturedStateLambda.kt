package app.sequences

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.GraphicsLayerScope

/**
 * One-argument lambda over a captured state, chosen by kind. Kind 3 is a graphics layer block: the
 * parallax layer follows the camera offset at half its speed, so it seems farther away than the
 * tower. Kind 4 is the bet setter: it stores the new bet in the captured state.
 */
class CapturedStateLambda(val kind: Int, val state: Any) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            3 -> {
                @Suppress("UNCHECKED_CAST")
                val cameraOffset = state as Animatable<Float, AnimationVector1D>
                (p1 as GraphicsLayerScope).translationY = cameraOffset.value * 0.5f
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                (state as MutableState<Int>).value = p1 as Int
            }
        }
    }
}
