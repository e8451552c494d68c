/*
 * Reads show setup flags from the show database by running a query from QueryLibrary and testing
 * whether a text column of the first result row contains a given token. Each check opens its own
 * cursor through the shared DatabaseHelper instance and closes it in a finally block. Any
 * exception, an empty result or an empty column yields false. The string constants are tokens
 * meant to be passed as the key to setting.
 */
package com.jalralor.showcase;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.querylibrary.QueryLibrary;

public class AdminSetup {

    public static final String SETUP_INFO_HIDE_BOOTH_STAFF = "hide_booth_staff_list";
    public static final String SETUP_INFO_DISPLAY_SUB_EXHIBITORS = "display_subexhibitors";
    public static final String SETUP_INFO_HIDE_EXH_EMAIL = "hide_exh_email";
    public static final String SETUP_INFO_HIDE_SPEAKER_EMAIL = "hide_speaker_email";
    public static final String SETUP_INFO_HIDE_TBD_EXH = "hide_tbd_exh";
    public static final String SETUP_INFO_DISABLE_ACCOUNT_CREATION = "no_new_account_creation";
    public static final String SETUP_INFO_DISABLE_LOGIN = "HIDE_FORGOT_PASS_BTN";

    /**
     * Returns true only when the first row's custom_text1 column contains the literal token
     * "session_handout"; no row, a null or empty value, or any query failure gives false.
     */
    public static boolean isDisplaySessionHangout(Context context) {
        Cursor cursor = null;
        try {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
            cursor = dbHelper.db.rawQuery(QueryLibrary.ShowDb.with(context).getSessionHangoutSettingQuery(), null);

            if (cursor.getCount() > 0) {

                if (cursor.moveToFirst()) {
                    String setupString = cursor.getString(cursor.getColumnIndex("custom_text1"));
                    return !TextUtils.isEmpty(setupString) && setupString.contains("session_handout");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }
    /**
     * Checks the first row's setup_info column for key as a substring, so key "hide_exh_email"
     * matches a value like "hide_exh_email,hide_tbd_exh"; on any failure it returns false.
     */
    public static boolean setting(Context context, String key) {
        Cursor cursor = null;
        try {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
            cursor = dbHelper.db.rawQuery(QueryLibrary.ShowDb.with(context).getSetupInfoQuery(), null);

            if (cursor.getCount() > 0) {

                if (cursor.moveToFirst()) {
                    String setupString = cursor.getString(cursor.getColumnIndex("setup_info"));
                    return !TextUtils.isEmpty(setupString) && setupString.contains(key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }


}
