/*
 * Reads and writes the current show database path at each access. Every getInstance call makes a
 * new wrapper, so the preferences hold the only state.
 */
package com.jalralor.showcase.persistent

import android.content.Context
import com.jalralor.showcase.utils.getSharedPreferences

/**
 * The path of the current show database, kept in the GLOBAL preferences.
 */
class Database private constructor(context: Context) {

    private val prefs = context.getSharedPreferences()

    var currentShowDatabase: String?
        get() = prefs.getString("current_show_database", null)
        set(path) = prefs.edit().putString("current_show_database", path).apply()

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = Database(context)
    }
}
