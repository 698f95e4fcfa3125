/*
 * Shows search suggestions from a cursor as list rows: newView inflates an item_suggestions row,
 * and bindView fills its text1 and text2 views with the two standard suggestion text columns of
 * the current cursor row, rendered as HTML.
 */
package pl.mp.library.appbase.db

import android.app.SearchManager
import android.content.Context
import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.cursoradapter.widget.CursorAdapter
import pl.mp.library.appbase.R

/**
 * Passing false turns off auto-requery, so the adapter does not requery the cursor when its
 * content changes.
 */
class SimpleSuggestionsAdapter(context: Context, cursor: Cursor) : CursorAdapter(context, cursor, false) {
    private val layoutInflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View {
        return layoutInflater.inflate(R.layout.item_suggestions, parent, false)
    }

    override fun bindView(view: View, context: Context, cursor: Cursor) {

        // getColumnIndex returns -1 if the cursor lacks this column, and getString then fails.
        val clean1 = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1))
        val clean2 = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2))

        view.findViewById<TextView>(android.R.id.text1).apply {
            // The !! throws if either text column holds null, so every suggestion row needs both
            // values.
            text = HtmlCompat.fromHtml(clean1!!, HtmlCompat.FROM_HTML_MODE_LEGACY, null, null)
        }
        view.findViewById<TextView>(android.R.id.text2).apply {
            text = HtmlCompat.fromHtml(clean2!!, HtmlCompat.FROM_HTML_MODE_LEGACY, null, null)
        }
    }
}
