/*
 * Builds the show-database request URL from the client key, show key and sync number, and runs it
 * synchronously on one shared OkHttp client that the analytics hits also use; the caller owns and
 * must close the response.
 */
package com.jalralor.showcase

import android.content.Context
import com.jalralor.showcase.constant.Defines
import com.jalralor.showcase.utils.getSharedPreferences
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * Requests show databases from the show server. The GLOBAL setting server_url, when present,
 * replaces the scheme and host of Defines.INITIAL_WEB_SERVICES.
 */
object NewSync {

    @JvmField
    val client = OkHttpClient()

    /**
     * syncNumber -1 asks for the whole show database, N for the changes after sync N.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun getDbRequest(context: Context, clientKey: String?, showKey: String?, syncNumber: Int): Response {
        var url = Defines.INITIAL_WEB_SERVICES + clientKey + "&show_key=" + showKey + "&sync_number=" + syncNumber
        val serverUrl = context.getSharedPreferences().getString("server_url", null)
        if (serverUrl != null) {
            // The slash search starts after the eight-character scheme prefix, so it finds the
            // start of the path, and everything before it is swapped for server_url.
            url = serverUrl + url.substring(url.indexOf('/', "https://".length))
        }
        return client.newCall(Request.Builder().url(url).build()).execute()
    }
}
