/*
 * Jumps the animatable to 0 at once, cancelling any animation running on it.
 */
package app.cashout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

suspend fun resetOffsetJob(animatable: Animatable<Float, AnimationVector1D>) {
    animatable.snapTo(0f)
}
