/*
 * Turns database timestamps into display text, using a pattern chosen by type, US month names and
 * AM/PM.
 */
package com.jalralor.showcase.utils

import java.text.SimpleDateFormat
import java.util.Locale

object CalculateDateUtils {

    /**
     * Display patterns by type: 2 is a row's date and time.
     */
    private val patterns = mapOf(2 to "MMM d, yyyy h:mm a")

    @JvmStatic
    fun getTimeStamp(date: String?, type: Int) = reformatDbDate(date, patterns[type])
}

/**
 * Reformats the database's "yyyy-MM-dd HH:mm:ss"; text it cannot parse, or no pattern, gives the text
 * as it is.
 */
internal fun reformatDbDate(date: String?, pattern: String?): String? = try {
    // A null date, unparsable text, or a type missing from the map (a null pattern) all throw here
    // and fall to the catch.
    SimpleDateFormat(pattern, Locale.US).format(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date!!)!!)
} catch (e: Exception) {
    date
}
