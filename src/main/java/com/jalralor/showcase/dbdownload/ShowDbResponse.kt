/*
 * Carries one download's outcome; MainActivity treats a non-null errorMessage as failure.
 */
package com.jalralor.showcase.dbdownload

/**
 * The show database's path, or the error message of a download that failed.
 */
class ShowDbResponse {
    var errorMessage: String? = null
    var showDbPath: String? = null
}
