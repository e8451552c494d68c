/*
 * Opens the app's showcase.sqlite once per application and attaches the stored current show
 * database file under the alias SHOW_DB, which queries elsewhere put before their table names.
 * reAttachShowDB swaps in the new file after the stored path changes.
 */
package com.jalralor.showcase.db

import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import com.jalralor.showcase.persistent.Database
import java.io.File

/**
 * The app's own database, with the current show database attached to it as SHOW_DB.
 */
class DatabaseHelper private constructor(private val context: Context) {

    @JvmField
    val db: SQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("showcase.sqlite").apply { parentFile?.mkdirs() }, null)

    init {
        attachShowDB()
    }

    @Synchronized
    fun reAttachShowDB() {
        if (DatabaseUtils.longForQuery(db, "SELECT count(*) FROM pragma_database_list WHERE name = 'SHOW_DB'", null) > 0) {
            db.execSQL("DETACH DATABASE SHOW_DB")
        }
        attachShowDB()
    }

    private fun attachShowDB() {
        val path = Database.getInstance(context).currentShowDatabase
        // With no stored path or no file, nothing is attached, and SHOW_DB queries fail until a
        // later reattach.
        if (path != null && File(path).exists()) {
            db.execSQL("ATTACH DATABASE ? AS SHOW_DB", arrayOf(path))
        }
    }

    companion object {
        private var instance: DatabaseHelper? = null

        /**
         * One helper for the application.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): DatabaseHelper {
            val application = context.applicationContext
            // A helper cached for another application context is replaced by a newly opened one.
            return instance?.takeIf { it.context === application } ?: DatabaseHelper(application).also { instance = it }
        }
    }
}
