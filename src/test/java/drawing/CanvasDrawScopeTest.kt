/*
 * Draws into a real 100×100 ARGB bitmap through CanvasDrawScope, using Robolectric's native
 * graphics, and checks single pixels afterwards. drawParams must be given a canvas and a size
 * before any draw call. packed() builds the Long-packed offset and size arguments that these
 * drawRect and drawArc overloads take. Pixels that were never painted read as 0, fully
 * transparent.
 */
package drawing

import android.graphics.Bitmap
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CanvasDrawScopeTest {
    /**
     * JUnit creates a new instance for each test, so each test starts with a blank bitmap.
     */
    private val bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
    private val scope = CanvasDrawScope().apply {
        drawParams.canvas = Canvas(android.graphics.Canvas(bitmap))
        drawParams.size = Size(100f, 100f)
    }

    /**
     * Puts the raw bits of a in the high 32 bits and b in the low 32 bits. The mask keeps b's sign
     * extension out of the high word; packed(10f, 20f) = 0x41200000_41A00000.
     */
    private fun packed(a: Float, b: Float) = (a.toRawBits().toLong() shl 32) or (b.toRawBits().toLong() and 0xffffffffL)
    private fun at(x: Int, y: Int) = bitmap.getPixel(x, y)

    @Test
    fun filledAndStrokedRect() {
        // Top-left (10,10) with size 20×20 fills 10..30, so (20,20) is inside it and (5,5) is
        // outside.
        scope.drawRect(Color.Red, packed(10f, 10f), packed(20f, 20f), Fill, BlendMode.SrcOver)
        // The rectangle spans 50..80, and its 4 px stroke straddles the edges. (50,65) lies on the
        // left edge, while the interior at (65,65) stays empty.
        scope.drawRect(Color.Blue, packed(50f, 50f), packed(30f, 30f), Stroke(width = 4f), BlendMode.SrcOver)
        assertEquals(Color.Red.toArgb(), at(20, 20))
        assertEquals(0, at(5, 5))
        assertEquals(Color.Blue.toArgb(), at(50, 65))
        assertEquals(0, at(65, 65))
    }

    @Test
    fun circleAndArcWithoutCenter() {
        // Radius 10 around (20,20); (20,35) is 15 px from the centre, so it stays empty.
        scope.drawCircle(Color.Green, 10f, Offset(20f, 20f), Fill)
        // Sweeping from 0° to 90° in the 100×100 oval covers the bottom-right quarter. Without the
        // centre, only the segment past the chord from (100,50) to (50,100) is filled. (80,80) has
        // x+y = 160 > 150 and lies 42 px from the centre (50,50), inside radius 50.
        scope.drawArc(Color.Blue, 0f, 90f, packed(0f, 0f), packed(100f, 100f), Fill)
        assertEquals(Color.Green.toArgb(), at(20, 20))
        assertEquals(0, at(20, 35))
        assertEquals(Color.Blue.toArgb(), at(80, 80)) // between the chord and the arc
        assertEquals(0, at(60, 60)) // inside the pie, outside the chord segment
    }

    @Test
    fun lineAndGradientPathOverScopeSize() {
        // A 4 px line centred on y = 10 covers rows 8..12.
        scope.drawLine(Color.Red, Offset(0f, 10f), Offset(100f, 10f), 4f, StrokeCap.Butt)
        val path = Path().apply { moveTo(0f, 50f); lineTo(100f, 50f); lineTo(100f, 90f); lineTo(0f, 90f); close() }
        // horizontalGradient's default end resolves to the scope width, so red at x = 0 blends to
        // blue at x = 100. Pixels near the ends are therefore almost pure but not exact.
        scope.drawPath(path, Brush.horizontalGradient(listOf(Color.Red, Color.Blue)), 1f, Fill, BlendMode.SrcOver)
        // Drawn with a solid color after the gradient draw, to check that the previous shader does
        // not carry over.
        scope.drawRect(Color.Green, packed(40f, 95f), packed(20f, 5f), Fill, BlendMode.SrcOver)
        assertEquals(Color.Red.toArgb(), at(50, 10))
        assertEquals(0, at(50, 20))
        val left = at(2, 70)
        val right = at(97, 70)
        assertTrue(android.graphics.Color.red(left) > 240 && android.graphics.Color.blue(left) < 15)
        assertTrue(android.graphics.Color.blue(right) > 240 && android.graphics.Color.red(right) < 15)
        assertEquals(Color.Green.toArgb(), at(50, 97)) // the gradient shader was cleared from the fill paint
    }

    @Test
    fun imageScaledWithAlpha() {
        val source = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).apply {
            setPixel(0, 0, Color.Red.toArgb())
            setPixel(1, 1, Color.Blue.toArgb())
        }
        // The 2×2 source is scaled into 40×40 at (10,10), so each source pixel becomes a 20×20
        // block over 10..50. FilterQuality.None keeps the blocks sharp, so (15,15) is red and
        // (45,45) is blue.
        scope.drawImage(source.asImageBitmap(), IntOffset.Zero, IntSize(2, 2), IntOffset(10, 10), IntSize(40, 40), 0.5f, null, FilterQuality.None)
        val topLeft = at(15, 15)
        // Alpha 0.5 gives about 128, and the range allows for rounding. getPixel returns
        // unpremultiplied color, so red still reads 255.
        assertTrue(android.graphics.Color.alpha(topLeft) in 126..129)
        assertEquals(255, android.graphics.Color.red(topLeft))
        assertEquals(255, android.graphics.Color.blue(at(45, 45)))
        assertEquals(0, at(5, 5))
    }
}
