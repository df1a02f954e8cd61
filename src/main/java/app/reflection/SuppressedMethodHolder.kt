package app.reflection

import java.lang.reflect.Method

/**
 * Throwable.addSuppressed(Throwable) looked up by reflection, or null where the runtime has none.
 */
object SuppressedMethodHolder {
    @JvmField
    val addSuppressedMethod: Method? =
        Throwable::class.java.methods.firstOrNull {
            it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java
        }
}
