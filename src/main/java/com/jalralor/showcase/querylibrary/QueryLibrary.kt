/*
 * Builds SQL text for reads of the attached SHOW_DB and quotes the current show key, user key and
 * fee ids as escaped literals; fees F1 and F2 become fee_id IN ('F1', 'F2'). The text is run
 * elsewhere.
 */
package com.jalralor.showcase.querylibrary

import android.content.Context
import android.database.DatabaseUtils
import com.jalralor.showcase.persistent.KeyKeeper

/**
 * Queries on the attached show database. Their callers pass no arguments, so the values are quoted
 * into the text.
 */
object QueryLibrary {

    class ShowDb private constructor(private val keyKeeper: KeyKeeper) {

        /**
         * Read on every call, so the text follows the current show; a null key becomes an empty
         * quoted string.
         */
        private val showKey get() = DatabaseUtils.sqlEscapeString(keyKeeper.showKey ?: "")

        fun getSetupInfoQuery() = "SELECT setup_info FROM SHOW_DB.shows WHERE key_id = $showKey"

        fun getSessionHangoutSettingQuery() = "SELECT custom_text1 FROM SHOW_DB.shows WHERE key_id = $showKey"

        /**
         * Rows come out in display_order.
         */
        fun findBottomMenu() = "SELECT key_id, title, net_code, updated, display_order FROM SHOW_DB.home_menu " +
                "WHERE show_id = $showKey ORDER BY display_order"

        /**
         * A row when the current user holds one of the fees.
         */
        fun getDisplayNotificationQuery(fees: List<String>) = "SELECT key_id FROM SHOW_DB.attendee_fees " +
                "WHERE show_id = $showKey AND user_key = ${DatabaseUtils.sqlEscapeString(keyKeeper.userKey ?: "")} " +
                "AND fee_id IN (${fees.joinToString { DatabaseUtils.sqlEscapeString(it) }}) LIMIT 1"

        companion object {
            @JvmStatic
            fun with(context: Context) = ShowDb(KeyKeeper.getInstance(context))
        }
    }
}
