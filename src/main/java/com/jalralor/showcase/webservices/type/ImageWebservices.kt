/*
 * Builds a menu item's icon URL from the current show's public URL and the item key; with no
 * public URL the result is only the "/icons/<key>.png" path.
 */
package com.jalralor.showcase.webservices.type

import android.content.Context
import com.jalralor.showcase.dbdownload.DbDownloadUtils
import com.jalralor.showcase.persistent.KeyKeeper

class ImageWebservices private constructor(private val context: Context) {

    /**
     * A menu item's icon on the current show's public URL.
     */
    fun getHomeMenuIconImageUrl(keyId: String?) =
        DbDownloadUtils.getPublicUrl(context, KeyKeeper.getInstance(context).showKey) + "/icons/" + keyId + ".png"

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = ImageWebservices(context)
    }
}
