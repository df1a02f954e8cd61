/*
 * Plays the Compose tower game in NativeGameActivity through its button texts. The game starts
 * with 10,000 FUN, and the bet can go no lower than 100. A BUILD starts a round and takes the bet,
 * and each further BUILD drops a floor until the player cashes out or the tower collapses. The
 * tests cover the payout and reset, the bet bounds, a collapse with everything bet, and the
 * process button stored in user_pref.
 */
package com.fenbera.tower.rush5.app.presentation

import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.math.pow

@RunWith(RobolectricTestRunner::class)
class NativeGameActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<NativeGameActivity>()

    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun click(text: String) {
        rule.onNodeWithText(text).performClick()
        rule.waitForIdle()
    }

    /** Drops the hanging block; true once floor n has landed (its multiplier shows), false if the tower fell. */
    private fun drop(n: Int): Boolean {
        // Floor n shows 1.2 to the power n, passed through Float and given one decimal: floor 1
        // shows x1.2, floor 2 shows x1.4.
        val label = "x" + String.format("%.1f", (1.2.pow(n) * 1.0).toFloat().toDouble())
        click("BUILD")
        rule.waitUntil(10_000) { shown(label) || shown("TOWER COLLAPSED") }
        return !shown("TOWER COLLAPSED")
    }

    @Test
    fun buildThenCashOutPaysBetTimesMultiplierAndTheDialogResets() {
        var balance = 10_000
        // A drop can collapse the tower, so rounds are retried up to 20 times until floor 1 lands;
        // every round's BUILD first takes 100 from the balance.
        for (attempt in 1..20) {
            click("BUILD")
            balance -= 100
            rule.onNodeWithText(String.format("%,d FUN", balance)).assertExists()
            if (drop(1)) break
            click("PLAY AGAIN")
        }
        click("CASHOUT")
        rule.waitUntil(5_000) { shown("YOU WON") }
        // Cash-out pays the bet times the floor-1 multiplier, 100 × 1.2 = 120, on top of the
        // reduced balance.
        rule.onNodeWithText(String.format("%,d FUN", balance + 120)).assertExists()
        rule.onNodeWithText("Floors: 1").assertExists()
        click("PLAY AGAIN")
        rule.onNodeWithText("ALL IN").assertExists()
        assertFalse(shown("Results") || shown("YOU WON"))
    }

    @Test
    fun betControlsStayBetweenHundredAndTheBalance() {
        // Minus does not go below 100, plus adds 100 and x2 doubles. ALL IN sets the whole 10,000
        // balance, which plus and x2 cannot exceed, and minus then takes 100 off.
        val steps = listOf("\u2212" to "100", "+" to "200", "x2" to "400", "ALL IN" to "10000", "+" to "10000", "x2" to "10000", "\u2212" to "9900")
        for ((button, bet) in steps) {
            click(button)
            rule.onNodeWithText(bet).assertExists()
        }
    }

    @Test
    fun collapseTakesOnlyTheBetAndThenTooBigABetIsRefused() {
        click("ALL IN")
        click("BUILD")
        rule.onNodeWithText("0 FUN").assertExists()
        var floors = 0
        // Floors are dropped until one collapses, at most 60 times.
        while (floors < 60 && drop(floors + 1)) floors++
        rule.waitUntil(5_000) { shown("TOWER COLLAPSED") }
        rule.onNodeWithText("0 FUN").assertExists()
        click("PLAY AGAIN")
        click("BUILD")
        // With 0 FUN the BUILD is refused: the bet controls stay on screen and the balance does
        // not change.
        rule.onNodeWithText("ALL IN").assertExists()
        rule.onNodeWithText("0 FUN").assertExists()
    }

    @Test
    fun processButtonStoresTheVisitAndOpensTheConfirmUrl() {
        val url = "https://backend.example/confirm/7"
        val prefs = rule.activity.getSharedPreferences("user_pref", Context.MODE_PRIVATE)
        prefs.edit().putString("process_ref", url).putString("process_text", "CONTINUE").commit()
        // Recreating the activity lets the stored values take effect when it is built again.
        rule.activityRule.scenario.recreate()
        click("CONTINUE")
        assertTrue(prefs.getBoolean("has_opened_webview", false))
        val started = shadowOf(rule.activity).nextStartedActivity
        assertEquals(ValidatedUserActivity::class.java.name, started.component!!.className)
        assertEquals(url, started.getStringExtra("CONFIRM_URL"))
    }
}
