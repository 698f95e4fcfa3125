/*
 * Small Kotlin extensions for Android UI code: unit conversion, the app label, setting text that
 * hides the view when empty, toolbar scroll behaviour and colour, soft keyboard control, and
 * toggling every chip in a group at once.
 */
package pl.mp.library.appbase.custom

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Spanned
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
import com.google.android.material.appbar.AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED
import com.google.android.material.appbar.AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
import com.google.android.material.appbar.AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import pl.mp.library.appbase.Utils

/**
 * Uses the system display density. For example, 10f at density 2.0 gives 20f, and toDp gives 5f
 * for the same 10f.
 */
val Float.toPx get() = (this * Resources.getSystem().displayMetrics.density)
val Float.toDp get() = (this / Resources.getSystem().displayMetrics.density)

val Context.appName get() = applicationInfo.loadLabel(packageManager).toString()

/**
 * An empty string hides the view with GONE, so it takes up no layout space. Non-empty text makes
 * it visible again.
 */
fun TextView.setTextIfExists(s: String) {
	if (s.isEmpty()) {
		visibility = View.GONE
	} else {
		visibility = View.VISIBLE
		text = s
	}
}

fun TextView.setTextIfExists(s: Spanned) {
	if (s.isEmpty()) {
		visibility = View.GONE
	} else {
		visibility = View.VISIBLE
		text = s
	}
}

/**
 * The toolbar scrolls away, comes back on any reverse scroll and snaps fully open or closed. The
 * cast throws unless the parent is an AppBarLayout.
 */
fun CollapsingToolbarLayout.enableHide() {
	(layoutParams as AppBarLayout.LayoutParams).scrollFlags = SCROLL_FLAG_SCROLL or SCROLL_FLAG_ENTER_ALWAYS or SCROLL_FLAG_SNAP
}

/**
 * Without SCROLL_FLAG_SCROLL the toolbar stays pinned and does not scroll off.
 */
fun CollapsingToolbarLayout.disableHide() {
	(layoutParams as AppBarLayout.LayoutParams).scrollFlags = SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED
}

fun AppCompatActivity.changeToolbarColor(@ColorInt colorId: Int) {
	// The status bar gets a colour derived from the toolbar colour by Utils.changeColor with
	// factor 0.8.
	window.statusBarColor = Utils.changeColor(colorId, 0.8f)
	this.supportActionBar?.setBackgroundDrawable(ColorDrawable(colorId))
}

/**
 * Accepts strings such as "#RRGGBB". Color.parseColor throws IllegalArgumentException on text it
 * cannot parse.
 */
fun AppCompatActivity.changeToolbarColor(colorId: String) = changeToolbarColor(Color.parseColor(colorId))

@Suppress("DEPRECATION")
private fun View.showKeyboard() {
	val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
	inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
}

private fun View.hideKeyboard() {
	val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
	inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * If any enabled chip is unchecked, every enabled chip is checked; otherwise all are unchecked.
 * For example, with 2 of 3 enabled chips checked, all 3 become checked. With none enabled, the
 * counts are 0 and 0, so nothing changes. Disabled chips are never touched, and any child that is
 * not a Chip throws ClassCastException.
 */
fun ChipGroup.toggleGroup() {
	if (this.children.map { it as Chip }.filter { it.isEnabled }.map { it.isChecked }.filter { it }.count() !=
		this.children.map { it as Chip }.map { it.isEnabled }.filter { it }.count()
	) {
		this.children.map { it as Chip }.forEach { if (it.isEnabled) it.isChecked = true }
	} else {
		this.children.map { it as Chip }.forEach { if (it.isEnabled) it.isChecked = false }
	}
}
