/*
 * Runs one drop of a block onto the tower, and a random roll against a threshold that rises with
 * the drop count decides the outcome. On a collapse, a falling block is added and animated past
 * the tower, then pulseCycleJob takes over. On a landing, the block springs into place and the
 * tower wobbles. The drop count and multiplier then rise, the camera scrolls, and the phase goes
 * back to PLAYING with a NORMAL block pending. All state lives in the Compose states and list
 * passed in.
 */
package app.cashout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.ImageBitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.pow
import kotlin.random.Random

suspend fun gameLoopJob(
    blocks: SnapshotStateList<FloorData>,
    blockKind: StartupMode,
    scope: CoroutineScope,
    dropCounter: MutableIntState,
    balance: MutableState<Double>,
    bet: MutableState<Int>,
    phaseState: MutableState<GameState>,
    shakeOffset: Animatable<Float, AnimationVector1D>,
    result: MutableState<Pair<Boolean, Double>?>,
    multiplier: MutableState<Double>,
    blockImage1: ImageBitmap,
    blockImage2: ImageBitmap,
    blockImage3: ImageBitmap,
    blockImage4: ImageBitmap,
    blockImage5: ImageBitmap,
    cameraOffset: Animatable<Float, AnimationVector1D>,
    canvasWidth: MutableState<Float>,
    pendingBlock: MutableState<StartupMode?>
) {
    val rng = Random
    val chance = rng.nextDouble()
    // the collapse chance grows with the number of dropped blocks
    val collapseThreshold = when {
        // Counts 0–2 give 6%, 3–5 give 12%, 6–9 give 20%, 10–13 give 28%, and 14 or more give 35%.
        dropCounter.intValue < 3 -> 0.06
        dropCounter.intValue < 6 -> 0.12
        dropCounter.intValue < 10 -> 0.20
        dropCounter.intValue < 14 -> 0.28
        else -> 0.35
    }

    // On collapse a block falls past the tower and the collapse sequence runs; the stake was taken
    // when the round started. dropCounter is left unchanged.
    if(chance < collapseThreshold) {
        val animatable = Animatable(-200f)
        // The speed is 1.2 raised to the drop count plus one, so a count of 2 gives 1.2^3 ≈ 1.728.
        val tierSpeed = (1.2.pow(dropCounter.intValue + 1) * 1.0).toFloat()
        // The horizontal offset is uniform in [-32.5, 32.5).
        val xJitter = (rng.nextFloat() - 0.5f) * 65f
        blocks.add(FloorData(blockKind, tierSpeed, -200f, xJitter, 1f))
        val idx = blocks.lastIndex
        // animateTo suspends, so the collapse sequence starts only after the falling block reaches
        // 800.
        animatable.animateTo(
            800f,
            tween(600, easing = FastOutSlowInEasing),
            block = AnimatedValueUpdater(blocks, idx)
        )
        scope.launch {
            pulseCycleJob(scope, blocks, phaseState, shakeOffset, balance, result)
        }
        return
    }

    val tierSpeed = (1.2.pow(dropCounter.intValue + 1) * 1.0).toFloat()
    val xJitter = (rng.nextFloat() - 0.5f) * 65f
    blocks.add(FloorData(blockKind, tierSpeed, -200f, xJitter, 1f))
    val idx = blocks.lastIndex
    val landing = Animatable(-200f)
    // The landing runs concurrently, and the 120 ms delay spaces it from the wobble and scroll.
    scope.launch { landingAnimationJob(landing, idx, blocks) }
    delay(120)

    scope.launch { wobbleAnimationJob(shakeOffset) }
    // The multiplier shown is the speed of the block just landed, computed before this increment.
    dropCounter.intValue++
    multiplier.value = tierSpeed.toDouble()
    // The canvas width scales the scroll distance.
    scope.launch { scrollTowerJob(blocks, blockImage1, blockImage2, blockImage3, blockImage4, blockImage5, cameraOffset, canvasWidth) }
    phaseState.value = GameState.DROPPED
    if(phaseState.value != GameState.COLLAPSED && phaseState.value != GameState.CASHED_OUT) {
        pendingBlock.value = StartupMode.NORMAL
        phaseState.value = GameState.PLAYING
    }
}
