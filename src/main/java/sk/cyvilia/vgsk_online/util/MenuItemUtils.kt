/*
 * Extension helpers that recolor a menu item's title text and tint its icon with one color.
 */
package sk.cyvilia.vgsk_online.util

import android.content.res.ColorStateList
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.MenuItem
import androidx.annotation.ColorInt
import androidx.core.view.MenuItemCompat

fun MenuItem.setTitleColor(@ColorInt color: Int) {
    // The title is flattened to a plain string first, so any earlier styling is dropped.
    val spanString = SpannableString(title.toString())
    spanString.setSpan(ForegroundColorSpan(color), 0, spanString.length, 0)
    title = spanString
}

fun MenuItem.setIconTint(@ColorInt color: Int) {
    MenuItemCompat.setIconTintList(this, ColorStateList.valueOf(color))
}
