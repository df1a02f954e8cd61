package app.text

import android.content.Context

class FontWeightAdjustment private constructor() {
    // API 31+: the weight the user's bold-text setting adds, 0 when it is off.
    fun fromContext(context: Context): Int = context.resources.configuration.fontWeightAdjustment

    companion object {
        @JvmField
        val instance = FontWeightAdjustment()
    }
}
