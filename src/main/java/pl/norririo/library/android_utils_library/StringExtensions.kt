package pl.norririo.library.android_utils_library

fun String.removePolishSignsAndLowerCase() : String {
    val loweredString = StringBuilder(this.lowercase())
    replacements.forEach {
        // Lowercasing first means only lowercase pairs are needed, so "Łódź" becomes "lodz". Each
        // swap keeps the length the same, so the indices found stay valid.
        var signIndex = loweredString.indexOf(it.first)
        while(signIndex != -1) {
            loweredString.setCharAt(signIndex, it.second)
            signIndex = loweredString.indexOf(it.first, signIndex + 1)
        }
    }

    return loweredString.toString()
}

/**
 * These are removed anywhere in the string, not only at its start.
 */
fun String.removeHTTPandHTTPS(): String =
    this.replace("http://","").replace("https://","")

fun String.removeWWW(): String =
    this.replace("www.","")

fun String.trimQuotes() : String {
    if(this.isEmpty())
        return this

    val string = StringBuilder(this)
    if(string.first().toString() == "\"")
        string.replace(0, 1, "")
    // After a lone quote "\"" is stripped, the builder is empty, so lastOrNull returns null here.
    if(string.lastOrNull()?.toString() == "\"")
        string.replace(string.length-1, string.length, "")

    return string.toString()
}

val replacements = listOf(
    'ą' to 'a',
    'ć' to 'c',
    'ę' to 'e',
    'ł' to 'l',
    'ń' to 'n',
    'ó' to 'o',
    'ś' to 's',
    'ź' to 'z',
    'ż' to 'z'
)
