/*
 * Reacts to focus changes in one of two ways, chosen by kind. Kind 0 treats target as an EditText
 * and clears it on focus if it holds only a bullet character. Kind 1 treats target as the
 * registration screen: it highlights the phone input while focused and scrolls the focused view
 * into sight. Any other kind does nothing.
 */
package app.cashout

import android.view.View
import android.widget.EditText
import com.fenbera.tower.rush5.R
import com.fenbera.tower.rush5.app.presentation.RegistrationActivity

class FocusChangeHandler(@JvmField val kind: Int, @JvmField val target: Any) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        when (kind) {
            0 -> {
                if (hasFocus) {
                    val field = target as EditText
                    val value = field.text.toString()
                    if (value == "\u2022") field.text.clear()
                }
            }

            1 -> {
                val activity = target as RegistrationActivity
                if (hasFocus) {
                    activity.binding.phoneInput.setBackgroundResource(R.drawable.selected_item)
                    val scrollView = activity.binding.scrollView
                    // Posting puts the scroll on the UI thread's message queue so it runs later,
                    // not inside the focus callback.
                    scrollView.post { RegistrationActivity.scrollViewIntoView(scrollView, v) }
                } else {
                    activity.binding.phoneInput.setBackgroundResource(android.R.color.transparent)
                }
            }
        }
    }
}
