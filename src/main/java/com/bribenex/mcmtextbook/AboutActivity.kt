package com.bribenex.mcmtextbook

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.annotation.StringRes
import pl.mp.library.appbase.custom.BaseActivity
import pl.mp.library.appbase.custom.LinkHelper

/**
 * Lists the app's about links; a tap opens the link.
 */
class AboutActivity : BaseActivity() {

    class Option(val title: String, @StringRes val linkRes: Int) {
        override fun toString() = title
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val options = AppFlavour.aboutLinks
        val list = ListView(this)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, options)
        list.setOnItemClickListener { _, _, position, _ ->
            LinkHelper.handleDefault(this, getString(options[position].linkRes), false)
        }
        setContentView(list)
    }

    companion object {
        /**
         * Opens the terms of use; a request code of 0 or more asks the calling activity for a
         * result.
         */
        fun showTerms(context: Context, requestCode: Int) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.link_terms)))
            if (requestCode >= 0 && context is Activity) context.startActivityForResult(intent, requestCode)
            else context.startActivity(intent)
        }
    }
}
