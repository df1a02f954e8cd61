/*
 * Draws the round's result as a card centred over a dark scrim that fills the screen. The card
 * holds a headline coloured by outcome, then the amount, the floor count and the multiplier, then
 * a yellow button. No state is kept here: the dialog shows for as long as its caller composes it.
 * The button is the only element given a click handler.
 */
package app.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The end of a round over the dimmed scene: won (cashed out) or lost (collapsed), the amount paid,
 * the floors built and the multiplier reached. Its button runs onDismiss, which starts over.
 */
@Composable
fun ResultDialog(won: Boolean, amount: Double, floors: Int, multiplier: Double, onDismiss: () -> Unit) {
    // The scrim's alpha byte 0xB3 is 179 of 255, about 70 percent, so the scene beneath is dimmed
    // but still visible.
    Box(modifier = Modifier.fillMaxSize().background(Color(0xB3000000)), contentAlignment = Alignment.Center) {
        Column(
            modifier =
                Modifier
                    .clip(RoundedCornerShape(16.dp))
                    .background(Color(0xFF1B1007))
                    .padding(horizontal = 32.dp, vertical = 24.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The won flag picks both the words and the colour: gold for a cash-out, red for a
            // collapse.
            Text(
                if (won) "YOU WON" else "TOWER COLLAPSED",
                color = if (won) Color(0xFFFFD700) else Color(0xFFE53935),
                fontSize = 24.sp,
                fontWeight = FontWeight.ExtraBold,
            )
            // String.format uses the default locale, so the decimal separator may be a comma. For
            // example, 3.456 shows as "3.46 FUN" or "3,46 FUN".
            Text(String.format("%.2f", amount) + " FUN", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Text("Floors: $floors", color = Color.White.copy(alpha = 0.8f), fontSize = 15.sp)
            // Only one decimal is kept, so a multiplier of 1.875 reads x1.9.
            Text("Multiplier: x" + String.format("%.1f", multiplier), color = Color.White.copy(alpha = 0.8f), fontSize = 15.sp)
            // Clickable comes after clip and before padding. The whole padded pill is therefore
            // the touch target, and its ripple stays inside the rounded corners.
            Box(
                modifier =
                    Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color(0xFFFDB913))
                        .clickable(onClick = onDismiss)
                        .padding(horizontal = 28.dp, vertical = 10.dp),
            ) {
                Text("PLAY AGAIN", color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
            }
        }
    }
}
