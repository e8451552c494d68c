/*
 * Reformats database timestamps by type; type 12 gives the compact stamp, and other types return
 * the text unchanged.
 */
package com.jalralor.showcase.utils

object Formatter {

    /**
     * Patterns by type: 12 is the compact stamp of icon file names.
     */
    private val patterns = mapOf(12 to "yyyyMMddHHmmss")

    fun formatDateTime(date: String?, type: Int) = reformatDbDate(date, patterns[type])
}
