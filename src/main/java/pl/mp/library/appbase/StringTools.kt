package pl.mp.library.appbase

object StringTools {
    @JvmStatic
    fun stripHtmlTags(html: String?): String = html?.replace(Regex("<[^>]*>"), "") ?: ""
}
