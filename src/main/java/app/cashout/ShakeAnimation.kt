/*
 * Shakes the offset to 12, -12, 6 and back to 0, each leg a 30 ms tween, suspending about 120 ms
 * until it settles.
 */
package app.cashout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

suspend fun shakeAnimation(offsetAnimatable: Animatable<Float, AnimationVector1D>) {
    offsetAnimatable.animateTo(12.0f, tween(30))
    offsetAnimatable.animateTo(-12.0f, tween(30))
    offsetAnimatable.animateTo(6.0f, tween(30))
    offsetAnimatable.animateTo(0.0f, tween(30))
}
