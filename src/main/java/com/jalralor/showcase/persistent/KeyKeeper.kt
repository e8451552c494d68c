/*
 * Reads the client, show and user keys fresh from preferences on every access and writes the show
 * and user keys together. setKeys commits synchronously, so a read right after it sees the new
 * keys.
 */
package com.jalralor.showcase.persistent

import android.content.Context
import android.text.TextUtils
import com.jalralor.showcase.utils.getSharedPreferences

/**
 * The client, show and user keys, kept in the GLOBAL preferences.
 */
class KeyKeeper private constructor(context: Context) {

    private val prefs = context.getSharedPreferences()

    val clientKey: String? get() = prefs.getString("client_key", null)
    val showKey: String? get() = prefs.getString("show_key", null)
    val userKey: String? get() = prefs.getString("user_key", null)

    /**
     * A null or empty user key counts as logged out.
     */
    fun isUserLoggedIn() = !TextUtils.isEmpty(userKey)

    /**
     * Makes these the current show and user; false when the write fails.
     */
    fun setKeys(showKey: String?, userKey: String?) =
        prefs.edit().putString("show_key", showKey).putString("user_key", userKey).commit()

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = KeyKeeper(context)
    }
}
