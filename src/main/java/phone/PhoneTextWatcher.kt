package phone

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import java.util.Locale

/**
 * Formats the digits typed into [field] by the mask in the field's hint: each X takes one digit,
 * anything else is written as it stands (only ahead of a digit, so deleting stays possible).
 * Digits beyond the mask's count are dropped. After each change [callback] gets whether the
 * digits are a valid number of country [code] and whether every X of the mask is filled.
 */
class PhoneTextWatcher(
    private val code: String,
    private val field: EditText,
    private val callback: (validNumber: Boolean, fullyFilled: Boolean) -> Unit
) : TextWatcher {

    private val mask = field.hint?.toString().orEmpty()
    private val maxDigits = mask.count { it == 'X' }
    private val phoneUtil = PhoneNumberUtil.createInstance(field.context)
    private var selfChange = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (selfChange || s == null) return
        val digits = s.filter { it.isDigit() }.take(maxDigits).toString()
        val formatted = StringBuilder()
        var next = 0
        for (c in mask) {
            if (next == digits.length) break
            if (c == 'X') formatted.append(digits[next++]) else formatted.append(c)
        }
        if (formatted.toString() != s.toString()) {
            selfChange = true
            s.replace(0, s.length, formatted)
            selfChange = false
        }
        field.setSelection(field.text.length)
        callback(isValidNumber(digits), digits.length == maxDigits && maxDigits > 0)
    }

    private fun isValidNumber(digits: String): Boolean = try {
        val region = code.uppercase(Locale.ROOT)
        digits.isNotEmpty() && phoneUtil.isValidNumberForRegion(phoneUtil.parse(digits, region), region)
    } catch (e: NumberParseException) {
        false
    }
}
