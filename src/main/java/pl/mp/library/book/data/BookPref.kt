package pl.mp.library.book.data

import com.chibatching.kotpref.KotprefModel
import java.util.TreeSet

object BookPref : KotprefModel() {
    override val commitAllPropertiesByDefault: Boolean
        get() = true
    /**
     * Each entry is one book's BookInfo as JSON. Declared val, so the set is changed in place.
     */
    val bookCollection by stringSetPref(TreeSet())
    var lastBook by stringPref(default = "")
}
