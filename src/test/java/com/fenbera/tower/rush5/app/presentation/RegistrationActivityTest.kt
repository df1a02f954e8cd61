package com.fenbera.tower.rush5.app.presentation

import android.content.Context
import android.os.Looper
import android.util.Log
import android.view.View
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RegistrationActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("user_pref", Context.MODE_PRIVATE)

    @Before fun startBackend() {
        BackendStub.start()
        // Verbose logging for the referrer client's tag lets the last test see its
        // unavailable-service line.
        ShadowLog.setLoggable("InstallReferrerClient", Log.VERBOSE)
    }

    @After fun stopBackend() = BackendStub.stop()

    private fun start() = Robolectric.buildActivity(RegistrationActivity::class.java).setup().get()

    /** Runs the main looper (and real time, for the network and the referrer task) until done() holds. */
    private fun waitFor(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        // waitFor runs the main looper and real time together, because the network call and the
        // referrer read finish off the main thread. Once 10 seconds pass, it fails the test and
        // names what it was waiting for.
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /**
     * Digits are appended one at a time, so the field's formatting runs after each one, as it does
     * with real typing.
     */
    private fun RegistrationActivity.type(digits: String) = digits.forEach { binding.phoneInput.append(it.toString()) }

    private fun RegistrationActivity.text() = binding.phoneInput.text.toString()

    @Test fun typedNumber_isFormattedAndSubmittedWithTheReferrer() {
        ReferrerServiceStub.install(app, "utm_source=store")
        val activity = start()
        // The referrer is read in the background and stored as install_referrer; waiting for it
        // before submitting lets the journey carry it.
        waitFor("the install referrer") { prefs.getString("install_referrer", null) == "utm_source=store" }
        assertEquals("US", activity.binding.countryPicker.selectedCountryNameCode)
        assertEquals("(XXX) XXX XXXX", activity.binding.phoneInput.hint.toString())
        "202555012".forEach {
            activity.type(it.toString())
            assertFalse(activity.binding.submitButton.isEnabled)
        }
        assertEquals("(202) 555 012", activity.text())
        activity.type("3")
        assertEquals("(202) 555 0123", activity.text())
        assertTrue(activity.binding.submitButton.isEnabled)

        activity.binding.submitButton.performClick()
        var next: android.content.Intent? = null
        waitFor("CodeActivity") { shadowOf(activity).nextStartedActivity?.also { next = it } != null }
        assertEquals(CodeActivity::class.java.name, next!!.component!!.className)
        val journey = BackendStub.journeyOfPhone("+12025550123")
        assertNotNull(journey)
        assertEquals("utm_source=store", journey.referrer)
        // The stored mobile_key must name the same journey.
        assertEquals(journey, BackendStub.journey(prefs.getString("mobile_key", null)))
    }

    @Test fun eachCountryHasItsMask_andExtraDigitsAreDropped() {
        val activity = start()
        activity.binding.countryPicker.setCountryForNameCode("DE")
        // The German mask holds ten digits, so the eleventh digit, 8, is dropped.
        activity.type("15112345678")
        assertEquals("(151) 1234567", activity.text())
        activity.binding.phoneInput.text.clear()
        activity.binding.countryPicker.setCountryForNameCode("FR")
        assertEquals("(X) XX XX XX XX", activity.binding.phoneInput.hint.toString())
        // The French mask takes nine digits, which complete it and enable submit.
        activity.type("612345678")
        assertEquals("(6) 12 34 56 78", activity.text())
        assertTrue(activity.binding.submitButton.isEnabled)
    }

    @Test fun changingCountry_resetsSubmit() {
        val activity = start()
        activity.type("2025550123")
        assertTrue(activity.binding.submitButton.isEnabled)
        // Changing the country swaps the hint for the new mask and turns submit off again.
        activity.binding.countryPicker.setCountryForNameCode("DE")
        assertEquals("(XXX) XXXXXXX", activity.binding.phoneInput.hint.toString())
        assertFalse(activity.binding.submitButton.isEnabled)
    }

    @Test fun incompleteNumber_keepsSubmitOffAndShowsTheCloseIcon() {
        val activity = start()
        activity.type("20255")
        assertFalse(activity.binding.submitButton.isEnabled)
        // Index 2 of compoundDrawables is the right-hand drawable; the close icon sits there while
        // there is text and is gone once the field is cleared.
        assertNotNull(activity.binding.phoneInput.compoundDrawables[2])
        activity.binding.phoneInput.text.clear()
        assertNull(activity.binding.phoneInput.compoundDrawables[2])
    }

    @Test fun backendDown_bringsTheFormBackWithAMessage() {
        BackendStub.stop()
        val activity = start()
        activity.type("2025550123")
        activity.binding.submitButton.performClick()
        waitFor("the failure message") { ShadowToast.getLatestToast() != null }
        // After the failure the button is back and enabled, the progress bar is hidden, no
        // mobile_key is stored and no activity is started.
        assertTrue(activity.binding.submitButton.isEnabled)
        assertEquals(View.VISIBLE, activity.binding.submitButton.visibility)
        assertEquals(View.GONE, activity.binding.progressBar.visibility)
        assertNull(prefs.getString("mobile_key", null))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test fun noReferrerService_storesNoReferrer() {
        // Without ReferrerServiceStub.install nothing answers the bind, so the client logs that
        // the service is unavailable and nothing is stored.
        start()
        waitFor("the referrer task") {
            ShadowLog.getLogsForTag("InstallReferrerClient").any { it.msg == "Install Referrer service unavailable on device." }
        }
        assertFalse(prefs.contains("install_referrer"))
    }
}
