/*
 * Shows a splash screen with a hand-drawn progress bar while it decides which screen to open next.
 * onCreate prepares a full-screen window, inflates the layout, waits for the bar to be measured
 * and starts runStartupSequence in the lifecycle scope; onDestroy cancels that job. The sequence
 * reads shared preferences and may post a stored key to a backend, suspending until the request's
 * callback resumes it. It then animates the bar to 100% and routes by stored flags. targetProgress
 * is shared: the sequence raises it and animateProgress uses it as a ceiling.
 */
package com.fenbera.tower.rush5.app.presentation

import referrer.ReferrerResultCallback
import display.CutoutHelper
import navigation.NavigationHelper
import navigation.ResumeCallback
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.fenbera.tower.rush5.R
import androidx.activity.ComponentActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import insets.Api26SystemBars
import insets.Api30SystemBars
import insets.Api35SystemBars
import insets.DecorViewWrapper

class SplashActivity : ComponentActivity() {

    lateinit var customProgressBar: FrameLayout
    lateinit var progressFill: View
    lateinit var loadingText: TextView

    /**
     * Only ever raised through maxOf in runStartupSequence; animateProgress caps its interpolation
     * at this value until the duration runs out.
     */
    @Volatile var targetProgress = 0
    var currentProgress = 0
    var loadJob: Job? = null

    var trackWidth = 0
    /**
     * Minimum fill width in pixels, e.g. 12 px at density 2, so the fill never collapses to zero
     * width.
     */
    val trackStartOffset by lazy { (6 * resources.displayMetrics.density).toInt() }
    val trackEndOffset by lazy { (1 * resources.displayMetrics.density).toInt() }

    override fun onCreate(savedInstanceState: Bundle?) {
        val sdkInt = Build.VERSION.SDK_INT
        // The splash screen library requires this call before super.onCreate.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // Picks the system bar controller implementation for the running API level
        val decorViewWrapper = DecorViewWrapper(window.decorView)
        val controller = when {
            sdkInt >= 35 -> Api35SystemBars(window, decorViewWrapper, 1)
            sdkInt >= 30 -> Api30SystemBars(window, decorViewWrapper, 1)
            sdkInt >= 26 -> Api26SystemBars(window, decorViewWrapper, 0)
            else -> Api30SystemBars(window, decorViewWrapper, 0)
        }
        controller.hide(WindowInsetsCompat.Type.systemBars())
        controller.applyBehavior()
        window.statusBarColor = android.graphics.Color.TRANSPARENT
        window.navigationBarColor = android.graphics.Color.TRANSPARENT

        if (sdkInt >= Build.VERSION_CODES.P) {
            CutoutHelper.applyCutoutMode(window.attributes)
        }

        setContentView(R.layout.activity_splash)
        findViewById<ImageView>(R.id.ivSplashLogo).apply {
            setImageResource(R.drawable.ic_launcher_foreground)
        }

        customProgressBar = findViewById(R.id.customProgressBar)
        progressFill = findViewById(R.id.progressFill)
        loadingText = findViewById(R.id.tvLoading)

        // post runs after layout, so the width is measured by then; until it runs trackWidth stays
        // 0 and setLoadingProgress does nothing.
        customProgressBar.post {
            trackWidth = customProgressBar.width
            setLoadingProgress(0)
        }
        // Kept so onDestroy can cancel the sequence, which also ends a pending network wait.
        loadJob = lifecycleScope.launch { runStartupSequence() }
    }

    override fun onDestroy() {
        loadJob?.cancel()
        super.onDestroy()
    }

    fun setLoadingProgress(percent: Int) {
        if (trackWidth <= 0) return

        val clampedPercent = percent.coerceIn(0, 100)
        loadingText.text = "Loading ${clampedPercent}%"

        // Example: trackWidth 300 px at density 2 gives offset 12 and usable 288; 50% yields 12 +
        // 144 = 156 px, 0% leaves 12 px and 100% fills all 300.
        val usableWidth = trackWidth - trackStartOffset
        val fillWidth = trackStartOffset + ((clampedPercent / 100f) * usableWidth).toInt()

        val layoutParams = progressFill.layoutParams
        layoutParams.width = fillWidth
        progressFill.layoutParams = layoutParams
    }

    /**
     * Frame loop, about every 16 ms, interpolating linearly toward target over durationMs. maxOf
     * stops the value from going backwards, and reaching the duration snaps it to target, which
     * ends the loop. Example: target 100, ceiling 100, 450 ms total and 225 ms elapsed gives 50.
     * Returns at once if currentProgress already reaches target.
     */
    suspend fun animateProgress(target: Int, durationMs: Long) {
        val startTime = System.currentTimeMillis()
        while (currentProgress < target) {
            val elapsed = System.currentTimeMillis() - startTime
            currentProgress = if (elapsed >= durationMs) target else maxOf(currentProgress, (minOf(target, targetProgress) * elapsed / durationMs).toInt())
            setLoadingProgress(currentProgress)
            delay(16)
        }
    }

    companion object {

        const val ZERO_PROGRESS = 0

        /**
         * Extension on the activity inside the companion, so this refers to the running
         * SplashActivity.
         */
        @JvmStatic
        suspend fun SplashActivity.runStartupSequence() {

            targetProgress = maxOf(targetProgress, 60.coerceIn(0, 100))

            val prefs = getSharedPreferences("user_pref", MODE_PRIVATE)
            val processNumber = prefs.getString("mobile_key", null)

            // A missing or empty "mobile_key" value skips the network step entirely.
            if (!processNumber.isNullOrEmpty()) {
                targetProgress = maxOf(targetProgress, 90.coerceIn(0, 100))

                // Suspends until the continuation handed to ResumeCallback is resumed; because it
                // is cancellable, cancelling loadJob ends the wait instead.
                suspendCancellableCoroutine<Unit> { cont ->
                    val navigator = NavigationHelper(this@runStartupSequence)
                    val resumeCallback = ResumeCallback(18, cont)
                    val json = JSONObject().apply {
                        put("process_number", processNumber)
                    }

                    // The URL comes from the "backend.url" system property with a fallback; the
                    // body is a JSON object holding the stored key as "process_number".
                    val request = Request.Builder()
                        .url(System.getProperty("backend.url", "https://backend.example/") + "auth/user-journey/process/")
                        .post(json.toString()
                            .toRequestBody("application/json".toMediaType()))
                        .build()

                    // Runs asynchronously on OkHttp's threads while the coroutine stays suspended.
                    NavigationHelper.client.newCall(request)
                        .enqueue(ReferrerResultCallback(20, resumeCallback, navigator))
                }
            }


            val hasOpenedWebView = prefs.getBoolean("has_opened_webview", false)
            val processRef  = prefs.getString("process_ref", null)
            val isVerified  = prefs.getBoolean("is_code_verified", false)

            targetProgress = maxOf(targetProgress, 100.coerceIn(0, 100))
            animateProgress(100, 450L)

            // Checked in order: a stored reference after a prior web view opening wins, then the
            // verification flag, otherwise registration.
            if (hasOpenedWebView && !processRef.isNullOrEmpty()) {
                startActivity(Intent(this@runStartupSequence, ValidatedUserActivity::class.java).apply {
                    putExtra("CONFIRM_URL", processRef)
                })
            } else if (isVerified) {
                startActivity(Intent(this@runStartupSequence, NativeGameActivity::class.java))
            } else {
                startActivity(Intent(this@runStartupSequence, RegistrationActivity::class.java))
            }
            // Removes the splash from the back stack so Back does not return to it.
            finish()
        }
    }
}
