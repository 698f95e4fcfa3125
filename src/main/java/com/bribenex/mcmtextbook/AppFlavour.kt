/*
 * Holds fixed settings for this build: the book's config and identifier, product, billing and
 * server ids, and the links shown on the about screen.
 */
package com.bribenex.mcmtextbook

import pl.mp.library.book.data.BookInfo
import pl.mp.mcmaster.R

object AppFlavour {

    val bookConfig = BookInfo.McmConfig()

    val book = BookInfo.Book.MCMASTER

    const val productId = 20953

    const val billingProductId = "31"

    val serverId = "46"

    /**
     * The getter builds a new two-entry list on every read, pairing each label with a string
     * resource.
     */
    val aboutLinks: List<AboutActivity.Option>
        get() {
            val links = ArrayList<AboutActivity.Option>()
            links.add(AboutActivity.Option(
                "Editors",
                R.string.link_editors,
            ))
            links.add(AboutActivity.Option(
                "Authors",
                R.string.link_authors,
            ))
            return links
        }

}
