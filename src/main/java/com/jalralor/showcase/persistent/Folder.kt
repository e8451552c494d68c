/*
 * Resolves the current show's folder by reading the show key at each call, so it follows the
 * latest setKeys; the folder is created when missing.
 */
package com.jalralor.showcase.persistent

import android.content.Context
import com.jalralor.showcase.dbdownload.DbDownloadUtils

class Folder private constructor(private val context: Context) {

    /**
     * The folder of KeyKeeper's current show.
     */
    fun getCurrentShowFolder() = DbDownloadUtils.getThisShowFolder(context, KeyKeeper.getInstance(context).showKey)

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = Folder(context)
    }
}
