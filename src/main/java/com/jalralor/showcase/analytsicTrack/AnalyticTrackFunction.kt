/*
 * Builds an analytics URL under the current show's public URL, with the user key, item key and
 * action as query parameters, and sends it asynchronously on NewSync's shared client.
 */
package com.jalralor.showcase.analytsicTrack

import android.app.Activity
import android.util.Log
import com.jalralor.showcase.NewSync
import com.jalralor.showcase.dbdownload.DbDownloadUtils
import com.jalralor.showcase.persistent.KeyKeeper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * Sends analytic hits to the show's public URL in the background. A failure is logged, never thrown.
 */
object AnalyticTrackFunction {

    private const val TAG = "AnalyticTrackFunction"

    @JvmStatic
    fun execute(activity: Activity, userKey: String?, keyId: String?, action: Int) {
        try {
            // With no public URL the text is just "/analytics", which toHttpUrl rejects with an
            // exception; the catch below logs it and no hit is sent.
            val url = (DbDownloadUtils.getPublicUrl(activity, KeyKeeper.getInstance(activity).showKey) + "/analytics").toHttpUrl()
                .newBuilder()
                .addQueryParameter("user_key", userKey)
                .addQueryParameter("key_id", keyId)
                .addQueryParameter("action", action.toString())
                .build()
            NewSync.client.newCall(Request.Builder().url(url).build()).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Log.e(TAG, "hit not sent", e)
                }

                override fun onResponse(call: Call, response: Response) {
                    // The body is never read; closing it releases the connection.
                    response.close()
                }
            })
        } catch (e: Exception) {
            Log.e(TAG, "hit not sent", e)
        }
    }
}
