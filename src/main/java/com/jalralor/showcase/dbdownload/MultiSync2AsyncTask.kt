/*
 * Runs one show database sync off the main thread and keeps a process-wide flag that is true while
 * any task's sync is in progress.
 */
package com.jalralor.showcase.dbdownload

import android.content.Context
import android.os.AsyncTask
import android.util.Log
import com.jalralor.showcase.dbdownload.Sync.ShowDbSync
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Syncs the current show's database in the background.
 */
class MultiSync2AsyncTask(context: Context) : AsyncTask<Void, Void, Void>() {

    /**
     * Keeps the application context, so a running task holds no activity.
     */
    private val context = context.applicationContext

    override fun doInBackground(vararg params: Void?): Void? {
        syncRunning.set(true)
        try {
            ShowDbSync(context).downloadSyncFile()
        } catch (e: IOException) {
            Log.e("MultiSync2AsyncTask", "sync failed", e)
        } finally {
            syncRunning.set(false)
        }
        return null
    }

    companion object {
        private val syncRunning = AtomicBoolean(false)

        @JvmStatic
        fun isSyncRunning() = syncRunning.get()
    }
}
