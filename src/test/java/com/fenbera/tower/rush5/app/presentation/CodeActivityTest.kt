package com.fenbera.tower.rush5.app.presentation

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import androidx.test.core.app.ApplicationProvider
import com.fenbera.tower.rush5.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CodeActivityTest {
    private val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("user_pref", Context.MODE_PRIVATE)
    private lateinit var journey: BackendStub.Journey

    @Before
    fun registered() {
        BackendStub.start()
        val number = BackendStub.startJourney("+15550001111", "")
        journey = BackendStub.journey(number)
        prefs.edit().putString("mobile_key", number).commit()
    }

    private fun typeCode(code: String): CodeActivity {
        val activity = Robolectric.buildActivity(CodeActivity::class.java).setup().get()
        activity.editTexts[0].requestFocus()
        // Each digit goes into whichever box has focus, so this relies on the activity moving
        // focus to the next box after every digit.
        code.forEach { d -> activity.editTexts.first { it.isFocused }.setText(d.toString()) }
        return activity
    }

    /**
     * Idles the main looper in 50 ms steps and also sleeps in real time, so the network answer can
     * arrive. After 5 seconds it stops without failing and leaves the report to the assertions.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    @Test
    fun issuedCodeTypedBoxByBoxIsVerifiedAndStartsTheGame() {
        val activity = typeCode(journey.code)
        var next: Intent? = null
        waitFor { next = shadowOf(activity).nextStartedActivity; next != null }
        assertEquals(NativeGameActivity::class.java.name, next!!.component!!.className)
        assertTrue(prefs.getBoolean("is_code_verified", false))
        assertTrue(journey.verified)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun wrongCodeClearsTheBoxesAndStoresNothing() {
        // Adding one modulo 10000 and padding to four digits always gives a different code: 0042
        // becomes 0043, and 9999 becomes 0000.
        val wrong = "%04d".format((journey.code.toInt() + 1) % 10000)
        val activity = typeCode(wrong)
        waitFor { activity.editTexts.all { it.text.isEmpty() } }
        assertTrue(activity.editTexts.all { it.text.isEmpty() })
        assertTrue(activity.editTexts[0].isFocused)
        assertNotNull(ShadowToast.getTextOfLatestToast())
        assertFalse(prefs.contains("is_code_verified"))
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun deleteOnAnEmptyBoxClearsAndFocusesThePreviousOne() {
        val activity = typeCode("7")
        assertTrue(activity.editTexts[1].isFocused)
        // The box is emptied first so that DEL acts on an empty box.
        activity.editTexts[1].setText("")
        activity.editTexts[1].dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        assertEquals("", activity.editTexts[0].text.toString())
        assertTrue(activity.editTexts[0].isFocused)
    }

    @Test
    fun backReturnsToRegistration() {
        val activity = Robolectric.buildActivity(CodeActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.tvCodeBack).performClick()
        assertEquals(RegistrationActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
