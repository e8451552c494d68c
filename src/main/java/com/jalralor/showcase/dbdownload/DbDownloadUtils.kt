/*
 * Gives each show its own folder and database path under the app's files, reads the show's public
 * URL from SHOW_DB, and stores the current show and user keys.
 */
package com.jalralor.showcase.dbdownload

import android.content.Context
import android.database.DatabaseUtils
import com.jalralor.showcase.db.DatabaseHelper
import com.jalralor.showcase.persistent.KeyKeeper
import java.io.File

object DbDownloadUtils {

    /**
     * A folder per show under the app's files, created when missing.
     */
    @JvmStatic
    fun getThisShowFolder(context: Context, showKey: String?): String =
        File(context.filesDir, "shows/$showKey").apply { mkdirs() }.absolutePath

    /**
     * Every show uses the same file name, so only the folder tells shows apart; the folder is
     * created as a side effect.
     */
    @JvmStatic
    fun getThisShowDbPath(context: Context, showKey: String?): String =
        File(getThisShowFolder(context, showKey), "eshowMainDBiOS7.sqlite").absolutePath

    /**
     * The show's server address from the attached show database; "" when absent.
     */
    @JvmStatic
    fun getPublicUrl(context: Context, showKey: String?): String = try {
        // When there is no row, stringForQuery throws, and when SHOW_DB is missing the query
        // fails; both end in the catch with "". A null column gives "" through the elvis.
        DatabaseUtils.stringForQuery(DatabaseHelper.getInstance(context).db,
            "SELECT public_url FROM SHOW_DB.shows WHERE key_id = ?", arrayOf(showKey)) ?: ""
    } catch (e: Exception) {
        ""
    }

    @JvmStatic
    fun resetApplicationKey(context: Context, showKey: String?, userKey: String?) =
        KeyKeeper.getInstance(context).setKeys(showKey, userKey)
}
