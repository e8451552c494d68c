/*
 * Writes a downloaded zip to a file, extracts its first entry to a named file and removes the zip.
 * It reports failure as an empty path instead of an exception.
 */
package com.jalralor.showcase.utils

import android.util.Log
import okio.BufferedSource
import okio.buffer
import okio.sink
import java.io.File
import java.util.zip.ZipInputStream

object Download {

    /**
     * Saves the zip to folder/zipName, unzips its database to folder/fileName and deletes the zip.
     * Returns the database's path, or "" when anything fails.
     */
    @JvmStatic
    fun downloadFile(source: BufferedSource, folder: File, zipName: String, fileName: String): String = try {
        val zip = File(folder, zipName)
        zip.sink().buffer().use { it.writeAll(source) }
        val database = File(folder, fileName)
        // Only the first entry is copied; a zip with no entry throws, and the path becomes "".
        ZipInputStream(zip.inputStream()).use { entries ->
            checkNotNull(entries.nextEntry) { "empty zip" }
            database.outputStream().use { entries.copyTo(it) }
        }
        zip.delete()
        database.absolutePath
    } catch (e: Exception) {
        Log.e("Download", "download failed", e)
        ""
    }
}
