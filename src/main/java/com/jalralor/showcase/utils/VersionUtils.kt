package com.jalralor.showcase.utils

import android.content.Context
import android.content.SharedPreferences

const val INSTALLED_VERSION = "INSTALLED_VERSION"
/**
 * Stored versions below this count as retired.
 */
const val SUPPORTED_VERSION = 6925

// checking fresh apk installation
fun Context.isFirstTimeInstall() = getSharedPreferences().getInt(INSTALLED_VERSION, 0) == 0 // no version stored

// checking updates from a retired version
fun Context.isUpdatedFromRetiredVersion() = !isFirstTimeInstall() && getSharedPreferences().getInt(INSTALLED_VERSION, 0) < SUPPORTED_VERSION

// checking for a retired show db
fun Context.isOldShowDb() = !isFirstTimeInstall() && getSharedPreferences().getInt(INSTALLED_VERSION, 0) < 6400

/**
 * Every check here reads the same private "GLOBAL" file.
 */
fun Context.getSharedPreferences(): SharedPreferences = getSharedPreferences("GLOBAL", Context.MODE_PRIVATE)

fun Context.setInstalledVersion(version : Int) {
    // The write is asynchronous. Storing 0 would make isFirstTimeInstall true again.
    getSharedPreferences().edit().putInt(INSTALLED_VERSION, version).apply()
}
