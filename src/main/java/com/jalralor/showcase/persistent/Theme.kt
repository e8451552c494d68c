/*
 * Resolves the bar's unselected, selected and background colours from resources once, at
 * construction; the bar test compares the built bar's tints and background with them.
 */
package com.jalralor.showcase.persistent

import android.content.Context
import androidx.core.content.ContextCompat
import com.jalralor.showcase.R

/**
 * The bottom bar's colours.
 */
class Theme(context: Context) {
    val navDrawerButtonUnSelectColor = ContextCompat.getColor(context, R.color.nav_unselected)
    val navDrawerButtonSelectColor = ContextCompat.getColor(context, R.color.nav_selected)
    val themeColorBottom = ContextCompat.getColor(context, R.color.nav_bar)
}
