/*
 * Builds a full-screen phone-number entry screen: it draws behind transparent system bars, asks an
 * API-level-specific controller to hide them, binds the layout's views by id, and starts logo and
 * rotating-image animations. The country picker is seeded from the default locale, and each
 * country change goes through applyCountryFormat, which sets a hint mask and swaps in a new
 * PhoneTextWatcher. That watcher's callback drives isValid, the submit button's enabled state, the
 * trailing input icon and a button pulse. Submitting hides the keyboard and calls
 * NavigationHelper.navigateToMain. Window insets are added to the root layout's starting padding,
 * ReferrerConnectTask runs on the IO dispatcher, and onDestroy releases the animator and media
 * player.
 */
package com.fenbera.tower.rush5.app.presentation

import app.cashout.ReferrerConnectTask
import bars.SystemBarsController
import androidx.activity.ComponentActivity
import com.fenbera.tower.rush5.R
import databinding.RegistrationBinding
import display.CutoutHelper
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import insets.Api26SystemBars
import insets.Api30SystemBars
import insets.Api35SystemBars
import insets.DecorViewWrapper
import androidx.core.view.ViewCompat
import navigation.NavigationHelper
import phone.PhoneTextWatcher
import app.ui.setDecorFitsSystemWindows
import android.animation.ObjectAnimator
import android.content.Context
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import com.hbb20.CountryCodePicker
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RegistrationActivity : ComponentActivity() {

    /**
     * Assigned in onCreate before any other member touches it; every method below reads it, so
     * none may run before that assignment.
     */
    lateinit var binding: RegistrationBinding
    private lateinit var navigationHelper: NavigationHelper
    /**
     * Kept so applyCountryFormat can detach the previous watcher before attaching a new one;
     * without it, watchers for older countries would keep firing on the same field.
     */
    private var phoneWatcher: PhoneTextWatcher? = null
    /**
     * Held so it can be cancelled before being replaced and again in onDestroy; it repeats forever
     * otherwise.
     */
    private var pulseAnimator: ObjectAnimator? = null
    private var soundPlayer: MediaPlayer? = null

    /**
     * Mirrors the watcher's fullyFilled flag and is copied straight into submitButton.isEnabled.
     */
    private var isValid = false
    private var lastResult: Boolean? = null
    private var pending = false

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content is laid out under the status and navigation bars, which is why the insets
        // listener below has to add padding back.
        setDecorFitsSystemWindows(window, false)
        window.statusBarColor = 0
        window.navigationBarColor = 0
        // Cutout mode attributes are only applied from API 28 (P) up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            CutoutHelper.applyCutoutMode(window.attributes)
        }
        val decorViewWrapper = DecorViewWrapper(window.decorView)
        val sdkInt = Build.VERSION.SDK_INT
        // Picks the bars controller by API level, e.g. API 33 takes the Api30SystemBars branch
        // with 1 as its third argument, API 28 takes Api26SystemBars with 0.
        val systemBars: SystemBarsController = if (sdkInt >= 35) {
            Api35SystemBars(window, decorViewWrapper, 1)
        } else if (sdkInt >= 30) {
            Api30SystemBars(window, decorViewWrapper, 1)
        } else if (sdkInt >= 26) {
            Api26SystemBars(window, decorViewWrapper, 0)
        } else {
            Api30SystemBars(window, decorViewWrapper, 0)
        }
        systemBars.hide(WindowInsetsCompat.Type.systemBars())
        systemBars.applyBehavior()
        // Resizing the window for the keyboard gives the scroll view room to keep the phone field
        // reachable.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        val rootView = layoutInflater.inflate(2131492893, null, false)
        // Holds the id currently being looked up, so the exception below names the first view that
        // was absent.
        var missingId = 0
        // Each lookup returns null from the block on the first missing view, and the elvis after
        // the block turns that into a NullPointerException; several views are only checked for
        // presence and not kept in the binding.
        binding = run bind@{
            missingId = 2131296445
            val countryPicker = ViewBindings.findChildViewById<View>(rootView, missingId) as CountryCodePicker? ?: return@bind null
            missingId = 2131296473
            val rootLayout = ViewBindings.findChildViewById<View>(rootView, missingId) as ConstraintLayout? ?: return@bind null
            missingId = 2131296552
            ViewBindings.findChildViewById<View>(rootView, missingId) as TextView? ?: return@bind null
            missingId = 2131296554
            ViewBindings.findChildViewById<View>(rootView, missingId) as CardView? ?: return@bind null
            missingId = 2131296574
            val rotatingImage = ViewBindings.findChildViewById<View>(rootView, missingId) as ImageView? ?: return@bind null
            missingId = 2131296614
            ViewBindings.findChildViewById<View>(rootView, missingId) as FrameLayout? ?: return@bind null
            missingId = 2131296615
            val logoImage = ViewBindings.findChildViewById<View>(rootView, missingId) as ImageView? ?: return@bind null
            val root = rootView as FrameLayout
            missingId = 2131296726
            ViewBindings.findChildViewById<View>(rootView, missingId) as FrameLayout? ?: return@bind null
            missingId = 2131296727
            val phoneInput = ViewBindings.findChildViewById<View>(rootView, missingId) as EditText? ?: return@bind null
            missingId = 2131296728
            ViewBindings.findChildViewById<View>(rootView, missingId) as LinearLayout? ?: return@bind null
            missingId = 2131296729
            ViewBindings.findChildViewById<View>(rootView, missingId) as ImageView? ?: return@bind null
            missingId = 2131296730
            ViewBindings.findChildViewById<View>(rootView, missingId) as ImageView? ?: return@bind null
            missingId = 2131296736
            ViewBindings.findChildViewById<View>(rootView, missingId) as LinearLayout? ?: return@bind null
            missingId = 2131296740
            val progressBar = ViewBindings.findChildViewById<View>(rootView, missingId) as ProgressBar? ?: return@bind null
            missingId = 2131296748
            val submitButton = ViewBindings.findChildViewById<View>(rootView, missingId) as ImageView? ?: return@bind null
            missingId = 2131296768
            val scrollView = ViewBindings.findChildViewById<View>(rootView, missingId) as NestedScrollView? ?: return@bind null
            RegistrationBinding(
                root, countryPicker, rootLayout, rotatingImage, logoImage,
                phoneInput, progressBar, submitButton, scrollView
            )
        } ?: throw NullPointerException(
            "Missing required view with ID: " + rootView.resources.getResourceName(missingId)
        )
        setContentView(binding.root)
        navigationHelper = NavigationHelper(this)
        // Grows from 80% to 100% around the view's centre over 500 ms; fillAfter keeps the logo at
        // full size once it ends.
        val scale = android.view.animation.ScaleAnimation(
            0.8f, 1.0f,
            0.8f, 1.0f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        scale.duration = 500
        scale.fillAfter = true
        binding.logoImage.startAnimation(scale)
        binding.logoImage.setImageResource(R.drawable.applogo)

        // In a restricted context the font is not loaded and the picker is given a null typeface.
        val typeface = if (isRestricted) {
            null
        } else {
            ResourcesCompat.getFont(this, 2131230722)
        }
        binding.countryPicker.setTypeFace(typeface)

        val imgMonkey = binding.rotatingImage
        // Load failures are swallowed so a missing animation resource cannot stop the screen from
        // opening.
        try {
            imgMonkey.startAnimation(AnimationUtils.loadAnimation(this, R.anim.monkey_breath))
        } catch (e: Exception) {
        }
        // Stays null if loading fails; the click handler then only plays the sound.
        var optionsAnim: Animation? = null
        try {
            optionsAnim = AnimationUtils.loadAnimation(this, R.anim.options_anim)
        } catch (e: Exception) {
        }
        // Any exception during creation or setup leaves soundPlayer null, and every later use goes
        // through a safe call.
        soundPlayer = try {
            MediaPlayer
                .create(applicationContext, R.raw.pop_sign)
                .apply {
                    setVolume(0.25f, 0.25f)
                    // Rewinding on completion lets the next start() replay the sound from the
                    // beginning.
                    setOnCompletionListener { it.seekTo(0) }
                }
        } catch (e: Exception) {
            null
        }

        // Starts the breathing animation again after the first layout pass, replacing the one
        // started above.
        imgMonkey.post {
            imgMonkey.startAnimation(AnimationUtils.loadAnimation(imgMonkey.context, R.anim.monkey_breath))
        }
        val hoverPositive = 12f
        val hoverNegative = -12f

        pulseAnimator?.cancel()
        // Rotates between -12 and 12 degrees, 1600 ms per direction, reversing forever; it runs
        // alongside the view animations on the same image.
        pulseAnimator = ObjectAnimator.ofFloat(imgMonkey, "rotation", hoverNegative, hoverPositive).apply {
            duration = 1600
            repeatMode = ObjectAnimator.REVERSE
            repeatCount = ObjectAnimator.INFINITE
            interpolator = AccelerateDecelerateInterpolator()

        }
        pulseAnimator?.start()
        // Each tap replaces the current view animation with optionsAnim and plays the pop sound.
        imgMonkey.setOnClickListener {
            optionsAnim?.let { anim ->
                imgMonkey.startAnimation(anim)
            }
            soundPlayer?.start()
        }

        // An empty locale country reaches applyCountryFormat as an empty code and falls through to
        // its default mask.
        val locale = Locale.getDefault()
        val countryCode = locale.country
        binding.countryPicker.setCountryForNameCode(countryCode)
        applyCountryFormat(countryCode)

        binding.phoneInput.compoundDrawablePadding = 3

        // Gaining focus clears the trailing icon; updateInputIcon puts one back on the watcher's
        // next callback.
        binding.phoneInput.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    binding.phoneInput.setCompoundDrawablesWithIntrinsicBounds(
                        null, null, null, null
                    )
                }
            }

        // Returning false leaves focus and cursor handling to the EditText; performClick on
        // ACTION_UP keeps click semantics for accessibility.
        binding.phoneInput.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                v.performClick()
            }
            false
        }

        binding.countryPicker.setOnCountryChangeListener {
            applyCountryFormat(binding.countryPicker.selectedCountryNameCode)
        }

        // Stays disabled until the watcher reports a fully filled number.
        binding.submitButton.isEnabled = false
        // Disabling on click blocks a second navigation from a double tap; nothing here re-enables
        // it.
        binding.submitButton.setOnClickListener { view ->
            view.isEnabled = false
            hideKeyboard(binding.phoneInput)
            navigationHelper.navigateToMain()
        }

        // The starting padding is captured once so each insets dispatch adds to it instead of
        // accumulating, e.g. top padding 16 with a 48 px status bar gives 64 every time, never
        // 112.
        val startPaddingLeft = binding.rootLayout.paddingLeft
        val startPaddingTop = binding.rootLayout.paddingTop
        val startPaddingRight = binding.rootLayout.paddingRight
        val startPaddingBottom = binding.rootLayout.paddingBottom

        ViewCompat.setOnApplyWindowInsetsListener(binding.scrollView) { _, insets ->
            val bars = insets.getInsets(
                WindowInsetsCompat.Type.systemBars() or
                        WindowInsetsCompat.Type.displayCutout()
            )
            binding.rootLayout.setPadding(
                startPaddingLeft + bars.left,
                startPaddingTop + bars.top,
                startPaddingRight + bars.right,
                startPaddingBottom + bars.bottom
            )
            // Insets are returned unconsumed so child views still receive them.
            insets
        }

        // Tied to lifecycleScope, so the task is cancelled when the activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            @Suppress("UNCHECKED_CAST")
            val task = ReferrerConnectTask(this@RegistrationActivity, null) as suspend CoroutineScope.() -> Unit
            task()
        }

        // Posted so phoneInput.top is read after layout; read earlier it would still be 0.
        binding.phoneInput.post {
            val fieldTop = binding.phoneInput.top
            binding.scrollView.smoothScrollTo(0, fieldTop)
        }
    }

    /**
     * Releasing before super.onDestroy frees the player and stops the infinite animator while the
     * activity is being torn down.
     */
    override fun onDestroy() {
        pulseAnimator?.cancel()
        pulseAnimator = null
        soundPlayer?.release()
        soundPlayer = null
        super.onDestroy()
    }

    /**
     * The code is uppercased with Locale.ROOT so "fr" matches "FR" and yields the hint "(X) XX XX
     * XX XX"; unlisted or empty codes get "XXX XXX XXXX".
     */
    fun applyCountryFormat(code: String) {
        val mask = when (code.uppercase(Locale.ROOT)) {
            "US", "CA" -> "(XXX) XXX XXXX"
            "GB", "BD" -> "XXXXX XXXXXX"
            "DE" -> "(XXX) XXXXXXX"
            "FR" -> "(X) XX XX XX XX"
            "ES" -> "XXX XXX XXX"
            "IT" -> "XXX XXX XXXX"
            "BY" -> "(XXX) XXX XX XX"
            "KZ" -> "(XXX) XXX XX XX"
            "RU" -> "(XXX) XXX XX XX"
            "UZ" -> "(XXX) XXX XX XX"
            "PT" -> "XXX XXX XXX"
            "NL" -> "XX XXX XXXXX"
            "BE" -> "XXXX XX XX XX"
            "TR" -> "XXX XXX XXXX"
            "AU" -> "XXXX XXX XXX"
            "NZ" -> "XX XXX XXXX"
            "MX" -> "(XX) XXXX XXXX"
            "AR" -> "XX XXXX XXXX"
            "BR" -> "(XX) XXXXX XXXX"
            "CL" -> "X XXXX XXXX"
            "PE" -> "XXX XXX XXX"
            "CO" -> "XXX XXX XXXX"
            "IN" -> "XXXXX XXXXX"
            "PK" -> "XXX XXXXXXX"
            "ID" -> "XXXX XXXX XXXX"
            "PH" -> "XXXX XXX XXXX"
            "TH" -> "XXX XXX XXXX"
            "VN" -> "XXX XXX XXXX"
            "EG" -> "XXX XXXX XXXX"
            "ZA" -> "XXX XXX XXXX"
            "NG" -> "XXXX XXX XXXX"
            "KE" -> "XXX XXX XXX"
            "PL" -> "XXX XXX XXX"
            "UA" -> "XXX XXX XXXX"
            "RO" -> "XXX XXX XXX"
            "SK" -> "XXX XXX XXX"
            "CZ" -> "XXX XXX XXX"
            "HU" -> "XXX XXX XXXX"
            else -> "XXX XXX XXXX"
        }
        binding.phoneInput.hint = mask
        // The old watcher must be removed first, or it would keep reporting against the previous
        // country's format.
        phoneWatcher?.let { binding.phoneInput.removeTextChangedListener(it) }
        // The callback is the only place isValid becomes true; it also refreshes the icon with the
        // fade and pulses the button when valid.
        phoneWatcher = PhoneTextWatcher(code, binding.phoneInput) { result, fullyFilled ->
            isValid = fullyFilled
            lastResult = result
            pending = false
            binding.submitButton.isEnabled = isValid
            updateInputIcon(fullyFilled, true)
            animateSubmitButton(isValid)
        }
        binding.phoneInput.addTextChangedListener(phoneWatcher)
        // Any text already in the field counts as invalid until the new watcher reports on it.
        isValid = false
        lastResult = null
        pending = false
        binding.submitButton.isEnabled = false
        updateInputIcon(false, false)
        animateSubmitButton(false)
    }

    /**
     * A green check shows when the number is fully filled, a near-black close icon when there is
     * non-blank text, and no icon when the field is empty.
     */
    fun updateInputIcon(fullyFilled: Boolean, animate: Boolean) {
        val hasText = !binding.phoneInput.text.isNullOrBlank()
        val icon = when {
            // mutate() gives this drawable its own state, so the tint does not reach other users
            // of the same resource.
            fullyFilled -> ContextCompat.getDrawable(this, R.drawable.ic_check)?.mutate()?.apply { setTint(0xFF2E7D32.toInt()) }
            hasText -> ContextCompat.getDrawable(this, R.drawable.ic_close)?.mutate()?.apply { setTint(0xFF111111.toInt()) }
            else -> null
        }
        binding.phoneInput.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null)
        if (animate) {
            // Cancelling first restarts the 0.85 to 1 alpha fade cleanly if callbacks arrive in
            // quick succession.
            binding.phoneInput.animate().cancel()
            binding.phoneInput.alpha = 0.85f
            binding.phoneInput.animate()
                .alpha(1f).setDuration(120)
                .start()
        }
    }

    /**
     * With true the button swells to 103.5% over 140 ms and is then returned to normal size; with
     * false any running scale animation is cancelled and the scale set straight to 1.
     */
    fun animateSubmitButton(animate: Boolean) {
        binding.submitButton.animate().cancel()
        if (animate) {
            binding.submitButton.animate()
                .scaleX(1.035f).scaleY(1.035f)
                .setDuration(140)
                .withEndAction {
                    binding.submitButton.scaleX = 1.0f
                    binding.submitButton.scaleY = 1.0f
                    binding.submitButton.animate()
                        .scaleX(1.0f).scaleY(1.0f)
                        .setDuration(180)
                        .start()
                }
                .start()
        } else {
            binding.submitButton.scaleX = 1.0f
            binding.submitButton.scaleY = 1.0f
        }
    }

    /**
     * INVISIBLE keeps the button's space in the layout so the screen does not shift while the
     * progress bar shows; the bar itself is GONE when hidden.
     */
    fun showLoading(loading: Boolean) {
        binding.submitButton.visibility = if (loading) View.INVISIBLE else View.VISIBLE
        binding.progressBar.visibility = if (loading) View.VISIBLE else View.GONE
    }

    /**
     * Returns silently if the input method service is unavailable; the hide is posted so the
     * view's window token is read on a later pass.
     */
    fun hideKeyboard(view: View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        view.post {
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    companion object {
        @JvmStatic
        fun scrollViewIntoView(scrollView: ViewGroup, view: View) {
            val rect = android.graphics.Rect()
            view.getDrawingRect(rect)
            scrollView.offsetDescendantRectToMyCoords(view, rect)
            val offsetPx = (12f * scrollView.resources.displayMetrics.density).toInt()
            val targetY = rect.top - offsetPx
            scrollView.scrollTo(0, if (targetY < 0) 0 else targetY)
        }

        const val STATE_IDLE = 0

        /**
         * Same value as STATE_IDLE, exposed as a plain static field for Java callers.
         */
        @JvmField
        val initialState = STATE_IDLE
    }
}
