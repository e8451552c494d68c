/*
 * Holds one bottom bar row. Net codes 73, 14 and 71 map to built-in drawables, and every other
 * code gives -1.
 */
package com.jalralor.showcase.obj

import com.jalralor.showcase.R

/**
 * A bottom bar item.
 */
class HomeItem {
    var keyId: String? = null
    var netCode = 0
    var iconLocation: String? = null
    var title: String? = null

    /**
     * The item's own icon for the generated entries' net codes, -1 for any other.
     */
    val drawable
        get() = when (netCode) {
            73 -> R.drawable.ic_menu_home
            14 -> R.drawable.ic_menu_planner
            71 -> R.drawable.ic_menu_events
            else -> -1
        }
}
