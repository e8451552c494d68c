/*
 * Fetches the changes made since the stored sync number as a zipped SQLite file and attaches it as
 * SYNC_DB. It then overwrites SHOW_DB's rows with every table's rows from that file and stores the
 * new sync number. The sync file is detached and deleted whatever happens.
 */
package com.jalralor.showcase.dbdownload

import android.content.Context
import android.database.DatabaseUtils
import android.text.TextUtils
import com.jalralor.showcase.BuildConfig
import com.jalralor.showcase.NewSync
import com.jalralor.showcase.db.DatabaseHelper
import com.jalralor.showcase.persistent.Folder
import com.jalralor.showcase.persistent.KeyKeeper
import com.jalralor.showcase.utils.Download
import com.jalralor.showcase.utils.getSharedPreferences
import java.io.File
import java.io.IOException

class Sync {

    /**
     * Copies the rows changed after the stored db_sync_number into SHOW_DB, table by table, and
     * stores the new sync number from their type 308 row.
     */
    class ShowDbSync(private val context: Context) {

        @Throws(IOException::class)
        fun downloadSyncFile() {
            val prefs = context.getSharedPreferences()
            val keyKeeper = KeyKeeper.getInstance(context)
            // A non-empty build-time client key wins over the stored one.
            val clientKey = if (TextUtils.isEmpty(BuildConfig.CLIENT_KEY)) keyKeeper.clientKey else BuildConfig.CLIENT_KEY
            // With no stored number the request asks from 0; use closes the response when done.
            NewSync.getDbRequest(context, clientKey, keyKeeper.showKey, prefs.getInt("db_sync_number", 0)).use { response ->
                if (!response.isSuccessful) throw IOException("sync refused: HTTP " + response.code)
                val syncDbPath = Download.downloadFile(response.body!!.source(), File(Folder.getInstance(context).getCurrentShowFolder()), "sync.zip", "sync.sqlite")
                if (syncDbPath.isEmpty()) throw IOException("sync file not unzipped")
                val db = DatabaseHelper.getInstance(context).db
                db.execSQL("ATTACH DATABASE ? AS SYNC_DB", arrayOf(syncDbPath))
                try {
                    // INSERT OR REPLACE overwrites rows whose key already exists and adds the new
                    // ones; SELECT * needs both tables to have the same columns in the same order.
                    db.rawQuery("SELECT name FROM SYNC_DB.sqlite_master WHERE type = 'table'", null).use { tables ->
                        while (tables.moveToNext()) {
                            val table = "\"" + tables.getString(0) + "\""
                            db.execSQL("INSERT OR REPLACE INTO SHOW_DB.$table SELECT * FROM SYNC_DB.$table")
                        }
                    }
                    val title = DatabaseUtils.stringForQuery(db, "SELECT title FROM SYNC_DB.cfg_detail WHERE type = 308 AND active = 1 AND sub_type = 1", null)
                    // The number is the second "|" piece of that title: a title ending in "|6"
                    // stores 6.
                    prefs.edit().putInt("db_sync_number", title.split("|")[1].toInt()).apply()
                } finally {
                    // Detaching in finally frees the SYNC_DB alias, so the next sync can attach it
                    // again.
                    db.execSQL("DETACH DATABASE SYNC_DB")
                    File(syncDbPath).delete()
                }
            }
        }
    }
}
