/*
 * Collects a four-digit code, one digit per box, and checks it with the backend. Each box's text
 * watcher reports a typed digit. That moves focus to the next box and, once all boxes hold digits,
 * posts the code together with the stored mobile_key as process_number. The HTTP callback switches
 * back to the main thread. A verified answer stores is_code_verified and opens NativeGameActivity;
 * any other outcome clears the boxes. mobile_key is saved by the registration step before it opens
 * this screen.
 */
package com.fenbera.tower.rush5.app.presentation

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.Toast
import androidx.activity.ComponentActivity
import app.cashout.BackspaceKeyListener
import app.cashout.ClickNavigationListener
import app.cashout.FocusChangeHandler
import com.fenbera.tower.rush5.R
import navigation.NavigationHelper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/** Code entry: one digit per box; a full code is verified with the backend. */
class CodeActivity : ComponentActivity() {

    /**
     * This is lateinit, so it may only be read after onCreate assigns it. Its order fixes the
     * index each listener receives.
     */
    lateinit var editTexts: List<EditText>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_code)

        editTexts = listOf(
            findViewById(R.id.etCode1),
            findViewById(R.id.etCode2),
            findViewById(R.id.etCode3),
            findViewById(R.id.etCode4)
        )
        editTexts.forEachIndexed { index, box ->
            box.setOnKeyListener(BackspaceKeyListener(box, index, this))
            box.onFocusChangeListener = FocusChangeHandler(0, box)
            box.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {
                    // Only a text of exactly one digit counts, so clearing a box (length 0) does
                    // nothing here.
                    if (s.length == 1 && s[0].isDigit()) onDigitTyped(index)
                }
            })
        }
        findViewById<android.view.View>(R.id.tvCodeBack).setOnClickListener(ClickNavigationListener(this, 0))
        findViewById<android.view.View>(R.id.tvCodePrivacy).setOnClickListener(ClickNavigationListener(this, 1))
    }

    /** A typed digit moves on to the next box; the last one sends the code once every box holds a digit. */
    fun onDigitTyped(index: Int) {
        if (index < editTexts.lastIndex) editTexts[index + 1].requestFocus()
        val code = editTexts.joinToString("") { it.text.toString() }
        // The check runs after every digit, not only in the last box. For example, filling boxes
        // 1, 2 and 4 and then 3 sends the code from box 3.
        if (code.length == editTexts.size && code.all { it.isDigit() }) verifyCode(code)
    }

    fun verifyCode(code: String) {
        val prefs = getSharedPreferences("user_pref", MODE_PRIVATE)
        val json = JSONObject().apply {
            // getString gives null when no mobile_key was stored. JSONObject.put with a null value
            // removes the key, so the body would then carry only the code.
            put("process_number", prefs.getString("mobile_key", null))
            put("code", code)
        }
        val request = Request.Builder()
            .url(System.getProperty("backend.url", "https://backend.example/") + "auth/user-journey/verify/")
            .post(json.toString().toRequestBody("application/json".toMediaType()))
            .build()
        NavigationHelper.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread { onCodeRejected() }
            }

            override fun onResponse(call: Call, response: Response) {
                val verified = response.use {
                    // use closes the response. A failed status short-circuits the && so the body
                    // is never parsed, and a missing verified field counts as false.
                    it.isSuccessful && JSONObject(it.body!!.string()).optBoolean("verified", false)
                }
                // OkHttp runs callbacks on its own threads, so the UI work is posted to the main
                // thread.
                runOnUiThread { if (verified) onCodeVerified() else onCodeRejected() }
            }
        })
    }

    fun onCodeVerified() {
        getSharedPreferences("user_pref", MODE_PRIVATE).edit().putBoolean("is_code_verified", true).apply()
        startActivity(Intent(this, NativeGameActivity::class.java))
        // finish removes the code screen, so going back from the game does not return to it.
        finish()
    }

    /** Wrong or failed: every box is emptied and typing starts again in the first one. */
    fun onCodeRejected() {
        // Clearing fires each watcher with empty text, which the length check ignores, so no new
        // request starts.
        editTexts.forEach { it.text.clear() }
        editTexts[DEFAULT_INDEX].requestFocus()
        Toast.makeText(this, R.string.code_wrong, Toast.LENGTH_SHORT).show()
    }

    companion object {
        /** The first code box. */
        const val DEFAULT_INDEX = 0
    }
}
