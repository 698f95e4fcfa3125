package pl.mp.library.appbase.custom

import pl.mp.library.appbase.local.Fav

/**
 * Something that can be kept as a favourite.
 */
interface FavItem {
    fun getFavItem(): Fav
}
