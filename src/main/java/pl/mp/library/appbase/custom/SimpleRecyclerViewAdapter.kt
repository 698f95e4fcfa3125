package pl.mp.library.appbase.custom

abstract class SimpleRecyclerViewAdapter {
    /**
     * What a row of a simple list shows.
     */
    interface SimpleAdapterDataProvider {
        fun getText(): String
        fun getSecondText(): String
        fun enabled(): Boolean
        fun getImage(): Int
    }
}
