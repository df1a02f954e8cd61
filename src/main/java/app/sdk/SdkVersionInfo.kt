package app.sdk

/**
 * The Android SDK level read from android.os.Build.VERSION.SDK_INT, or null when not on Android.
 */
object SdkVersionInfo {
    @JvmField
    val sdkVersion: Int? =
        try {
            Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int
        } catch (e: Throwable) {
            null
        }
}
