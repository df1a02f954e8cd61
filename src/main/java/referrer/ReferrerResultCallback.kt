package referrer

import android.content.Context
import com.android.installreferrer.api.InstallReferrerStateListener
import navigation.NavigationHelper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/**
 * One class for several callbacks, told apart by [kind]; the meaning of [first] and [second]
 * depends on it.
 *
 * Kind 20: the answer of the journey-process request. [first] resumes the waiting start sequence,
 * [second] is the NavigationHelper of the asking activity. The answer's process_ref and
 * process_text are stored in user_pref (removed when the answer has none); on failure the stored
 * values stay as they are. The waiting sequence is resumed in every case.
 *
 * Kind 22: the install referrer setup of [first], the ReferrerClientState, for [second], the
 * registration activity. On 0 (OK) the referrer string is read from the service and stored as
 * install_referrer in user_pref, then the connection ends; other codes store nothing.
 */
class ReferrerResultCallback(val kind: Int, val first: Any?, val second: Any?) : Callback,
    InstallReferrerStateListener {

    @Suppress("UNCHECKED_CAST")
    private fun resume() = (first as () -> Unit).invoke()

    override fun onFailure(call: Call, e: IOException) {
        resume()
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            response.use {
                if (!it.isSuccessful) return
                val answer = JSONObject(it.body!!.string())
                val prefs = (second as NavigationHelper).activity
                    .getSharedPreferences("user_pref", Context.MODE_PRIVATE).edit()
                for (key in listOf("process_ref", "process_text")) {
                    if (answer.isNull(key)) prefs.remove(key) else prefs.putString(key, answer.getString(key))
                }
                prefs.apply()
            }
        } catch (e: Exception) {
            // An unreadable answer counts as a failure: the stored values stay.
        } finally {
            resume()
        }
    }

    fun report(code: Int) = onInstallReferrerSetupFinished(code)

    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        if (responseCode != 0) return
        val client = first as ReferrerClientState
        try {
            val referrer = client.installReferrer.installReferrer
            (second as Context).getSharedPreferences("user_pref", Context.MODE_PRIVATE).edit()
                .putString("install_referrer", referrer).apply()
        } catch (e: Exception) {
            // The service could not answer (RemoteException) or none is behind the connection:
            // nothing is stored.
        } finally {
            client.endConnection()
        }
    }

    /** The service went away before the referrer was read: the client is closed for good. */
    override fun onInstallReferrerServiceDisconnected() {
        (first as ReferrerClientState).endConnection()
    }
}
