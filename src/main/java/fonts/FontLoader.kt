package fonts

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import androidx.core.content.res.ResourcesCompat

/** Loads a font resource through androidx.core's font cache. */
object FontLoader {
    /**
     * Loads font [id] in [style]; [value] receives the resource's value and [callback], when given, is
     * told the outcome. With [isCachedOnly] only an already loaded font is returned (null otherwise).
     * [isRequestFromLayoutInflator] changes only how downloadable fonts are fetched; androidx.core's
     * public route fetches them as for a layout.
     */
    @JvmStatic
    fun loadFont(
        context: Context,
        id: Int,
        value: TypedValue,
        style: Int,
        callback: ResourcesCompat.FontCallback?,
        isRequestFromLayoutInflator: Boolean,
        isCachedOnly: Boolean
    ): Typeface? = if (isCachedOnly) {
        ResourcesCompat.getCachedFont(context, id)
    } else {
        ResourcesCompat.getFont(context, id, value, style, callback)
    }
}
