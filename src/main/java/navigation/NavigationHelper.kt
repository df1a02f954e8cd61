package navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.fenbera.tower.rush5.app.presentation.CodeActivity
import com.fenbera.tower.rush5.app.presentation.RegistrationActivity
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/** The app's navigator, built with the activity it moves on from. */
class NavigationHelper(val activity: Activity) {

    /**
     * Registration's submit: sends the phone (country code and digits) with the stored install
     * referrer to auth/user-journey/start/, keeps the answer's process_number as mobile_key and
     * opens the code screen. On failure the form comes back with a short message.
     */
    fun navigateToMain() {
        val host = activity as RegistrationActivity
        host.showLoading(true)
        val prefs = host.getSharedPreferences("user_pref", Context.MODE_PRIVATE)
        val digits = host.binding.phoneInput.text.filter { it.isDigit() }
        val body = JSONObject()
            .put("phone", host.binding.countryPicker.selectedCountryCodeWithPlus + digits)
            .put("referrer", prefs.getString("install_referrer", null) ?: "")
        val request = Request.Builder()
            .url(System.getProperty("backend.url", "https://backend.example/") + "auth/user-journey/start/")
            .post(body.toString().toRequestBody("application/json".toMediaType()))
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = host.runOnUiThread { registrationFailed(host) }

            override fun onResponse(call: Call, response: Response) {
                val processNumber = try {
                    response.use { if (it.isSuccessful) JSONObject(it.body!!.string()).optString("process_number") else "" }
                } catch (e: Exception) {
                    ""
                }
                host.runOnUiThread {
                    if (processNumber.isEmpty()) {
                        registrationFailed(host)
                    } else {
                        prefs.edit().putString("mobile_key", processNumber).apply()
                        host.showLoading(false)
                        host.startActivity(Intent(host, CodeActivity::class.java))
                    }
                }
            }
        })
    }

    private fun registrationFailed(host: RegistrationActivity) {
        host.showLoading(false)
        host.binding.submitButton.isEnabled = true
        Toast.makeText(host, "Could not send the number, please try again", Toast.LENGTH_SHORT).show()
    }

    companion object {
        /** One HTTP client shared by every backend call. */
        val client = OkHttpClient()
    }
}
