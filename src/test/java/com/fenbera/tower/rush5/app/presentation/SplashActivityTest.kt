/*
 * Robolectric tests of where SplashActivity sends the user, based on the values stored in the
 * "user_pref" shared preferences and on the answers of the local HTTP server that BackendStub
 * runs. Each test starts that server before it runs and stops it afterwards. route() writes the
 * preferences, launches the splash screen and drives it until it starts another activity. The
 * tests then check which activity is the target, its CONFIRM_URL extra, and whether process_ref
 * and process_text were replaced by the server's answer or kept as stored.
 */
package com.fenbera.tower.rush5.app.presentation

import android.content.Context
import android.content.Intent
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    /**
     * A getter, so the preferences are read from the application of the test that is running.
     */
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("user_pref", Context.MODE_PRIVATE)

    /**
     * start() also stops any earlier server, binds a new free port and points the backend.url
     * system property at it.
     */
    @Before fun startBackend() { BackendStub.start() }

    @After fun stopBackend() = BackendStub.stop()

    /** Starts SplashActivity with the given user_pref values and returns the activity it routes to. */
    private fun route(vararg stored: Pair<String, Any>): Intent {
        prefs.edit().apply {
            // Only Boolean and String values are handled; any other type fails the String cast.
            // commit() writes synchronously, so the values are stored before the activity is
            // created.
            stored.forEach { (k, v) -> if (v is Boolean) putBoolean(k, v) else putString(k, v as String) }
        }.commit()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The route can wait on a real HTTP reply, so each pass advances the paused main looper by
        // 50 ms and also lets 10 ms of real time pass, for at most 10 seconds.
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
            // nextStartedActivity removes the recorded intent; null means the splash screen has
            // not routed yet.
            val next = shadowOf(splash).nextStartedActivity ?: continue
            // A route only counts once the bar shows 100%, its fill spans the track and the splash
            // screen is finishing.
            assertEquals("Loading 100%", splash.loadingText.text.toString())
            assertEquals(splash.trackWidth, splash.progressFill.layoutParams.width)
            assertTrue(splash.isFinishing)
            return next
        }
        fail("SplashActivity never routed")
        // fail() is typed as returning nothing, so the throw lets the function end with an Intent.
        throw AssertionError()
    }

    @Test fun knownNumber_storesTheAnswerAndRoutes() {
        // Registers the journey directly; its processRef points under the server's current base
        // URL.
        val number = BackendStub.startJourney("+4915112345678", "utm_source=test")
        val next = route("mobile_key" to number)
        val journey = BackendStub.journey(number)
        assertEquals(journey.processRef, prefs.getString("process_ref", null))
        assertEquals(journey.processText, prefs.getString("process_text", null))
        assertEquals(RegistrationActivity::class.java.name, next.component!!.className)
    }

    @Test fun noMobileKey_routesToRegistration() {
        assertEquals(RegistrationActivity::class.java.name, route().component!!.className)
    }

    @Test fun verified_routesToGame() {
        val number = BackendStub.startJourney("+4915112345679", "")
        val next = route("mobile_key" to number, "is_code_verified" to true)
        assertEquals(NativeGameActivity::class.java.name, next.component!!.className)
    }

    @Test fun openedWebView_routesToWebScreenWithTheProcessRef() {
        val number = BackendStub.startJourney("+4915112345670", "")
        // Both flags are set, and the web screen is expected to take precedence over the game.
        val next = route("mobile_key" to number, "has_opened_webview" to true, "is_code_verified" to true)
        assertEquals(ValidatedUserActivity::class.java.name, next.component!!.className)
        assertEquals(BackendStub.journey(number).processRef, next.getStringExtra("CONFIRM_URL"))
    }

    @Test fun backendDown_stillRoutesAndKeepsStoredValues() {
        // With the server stopped, the request for "42" cannot connect, so only the stored
        // process_ref can reach the extra.
        BackendStub.stop()
        val next = route("mobile_key" to "42", "process_ref" to "https://kept.example/", "has_opened_webview" to true)
        assertEquals("https://kept.example/", next.getStringExtra("CONFIRM_URL"))
    }

    @Test fun unknownNumber_stillRoutesAndKeepsStoredValues() {
        // The server answers 404 for a process number it never issued.
        val next = route("mobile_key" to "unknown", "process_ref" to "https://kept.example/", "process_text" to "Go")
        assertEquals(RegistrationActivity::class.java.name, next.component!!.className)
        assertEquals("https://kept.example/", prefs.getString("process_ref", null))
        assertEquals("Go", prefs.getString("process_text", null))
    }
}
