/*
 * Handles the delete key in one field of a row of code-entry fields: pressing delete in an empty
 * field clears the field before it and moves focus there.
 */
package app.cashout

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import com.fenbera.tower.rush5.app.presentation.CodeActivity

class BackspaceKeyListener(
    @JvmField val editText: EditText,
    @JvmField val index: Int,
    @JvmField val activity: CodeActivity
) : View.OnKeyListener {
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if(event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
            // Index 0 has no earlier field, so nothing is cleared there; every delete key-down is
            // still reported as handled.
            if(editText.text.isEmpty() && index > 0) {
                activity.editTexts[index - 1].text.clear()
                activity.editTexts[index - 1].requestFocus()
            }
            return true
        }
        return false
    }
}
