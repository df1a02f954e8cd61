package app.common

/**
 * True when the character at index is an ASCII capital. Other letters count as not upper case, so
 * names are handled the same whatever the default locale.
 */
fun isUpperCaseCharAt(index: Int, string: String): Boolean = string[index] in 'A'..'Z'

/**
 * Lowers only the ASCII capitals and leaves every other character as it is.
 */
fun toLowerCaseAsciiOnly(string: String): String {
    val builder = StringBuilder(string.length)
    for (c in string) {
        builder.append(if (c in 'A'..'Z') c + ('a' - 'A') else c)
    }
    return builder.toString()
}
