package app.cashout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/**
 * Shakes the value through 25, −25, 15, −15 and back to 0 in 30 ms steps, a damped wobble of about
 * 150 ms.
 */
suspend fun wobbleAnimationJob(animatable: Animatable<Float, AnimationVector1D>) {
    animatable.animateTo(25f, tween(30))
    animatable.animateTo(-25f, tween(30))
    animatable.animateTo(15f, tween(30))
    animatable.animateTo(-15f, tween(30))
    animatable.animateTo(0f, tween(30))
}
