package pl.mp.library.book.room

/**
 * An image record of the Struct table, read by BookDataDao.getImage.
 */
data class Image(
        var name: String?,
        var toolbarTitle: String?,
        var descr: String?,
        var count: Int?) {

    /**
     * Images are served from the book's image folder as <name>_1.png ... <name>_<count>.png.
     */
    fun getImageUrl(position: Int): String = BookDatabase.BOOK.imgUrl + name + "_" + (position + 1) + ".png"

    fun getFormattedContent(content: String): String = "<html><body>$content</body></html>"
}
