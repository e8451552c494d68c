/*
 * Builds the notification-center list and tracks which notifications the user has opened. Alerts
 * for the current show are read from the local database. Alerts with no mapping text are listed.
 * Mapped ones are listed only for a logged-in user whose display-notification query returns rows.
 * Opened notifications are stored by link key (the alert title) in a private SharedPreferences
 * set, so read state survives restarts. The constructor and update() both rebuild the list and
 * reload the opened keys, while the add methods write the in-memory set back to preferences.
 */
package com.jalralor.showcase.ui1.notification;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.NotificationV2;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.querylibrary.QueryLibrary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NotificationCenterDataBroker {

    /**
     * Preference key under which the whole set of opened link keys is stored; each add rewrites
     * the full set.
     */
    private static final String NOTIFICATION_THIS_HAS_BEEN_READ = "OLD_NOTIFICATION";

    private final Activity activity;
    private final SharedPreferences sharedPreferences;
    /**
     * Replaced, not edited, on each rebuild, so a list obtained earlier from getNotificationList()
     * keeps its old contents.
     */
    private List<NotificationV2> notificationList = new ArrayList<>();
    private Set<String> clickedNotificationLinkKeys = new HashSet<>();
    /**
     * Link keys of the currently listed notifications only; cleared at the start of each rebuild,
     * even if the query then fails.
     */
    private final Set<String> allNotificationsLinkKeys = new HashSet<>();

    public NotificationCenterDataBroker(Activity activity) {
        this.activity = activity;
        sharedPreferences = activity.getSharedPreferences(NotificationCenterDataBroker.class.getSimpleName(), Activity.MODE_PRIVATE);
        getAllNotification();
        loadPastNotificationKeys();
    }

    public List<NotificationV2> getNotificationList() {
        return notificationList;
    }

    public Set<String> getClickedNotificationLinkKeys() {
        return clickedNotificationLinkKeys;
    }

    /**
     * Adding a key that is already present leaves the set unchanged but still writes it to
     * preferences.
     */
    public void addPastNotificationKey(String pastNotificationKey) {
        clickedNotificationLinkKeys.add(pastNotificationKey);
        sharedPreferences.edit().putStringSet(NOTIFICATION_THIS_HAS_BEEN_READ, clickedNotificationLinkKeys).apply();
    }

    public void addAllPastNotificationKey(List<String> notificationKey) {
        clickedNotificationLinkKeys.addAll(notificationKey);
        sharedPreferences.edit().putStringSet(NOTIFICATION_THIS_HAS_BEEN_READ, clickedNotificationLinkKeys).apply();
    }

    public void update() {
        getAllNotification();
        loadPastNotificationKeys();
    }

    /**
     * allNotificationsLinkKeys holds the keys of the listed alerts, mapped ones included, and is
     * rebuilt with the list on update(). An empty set gives true.
     */
    public boolean areAllNotificationsRead() {
        // For example, opened keys {A, B, C} against listed keys {A, B} gives true, because keys
        // of alerts that are no longer listed do not count.
        return clickedNotificationLinkKeys.containsAll(allNotificationsLinkKeys);
    }

    private void loadPastNotificationKeys() {
        Set<String> notificationKeys = sharedPreferences.getStringSet(NOTIFICATION_THIS_HAS_BEEN_READ, null);
        // The set returned by SharedPreferences must not be modified, so keep a copy
        clickedNotificationLinkKeys = notificationKeys == null ? new HashSet<>() : new HashSet<>(notificationKeys);
    }

    /**
     * Runs the alert query once, plus one extra query for each mapped alert. If the main query
     * throws, the exception is printed and whatever rows were collected so far become the new
     * list.
     */
    private void getAllNotification() {
        // Selects only active alerts of the current show that have a date and a description.
        // Grouping by title yields one row per link key, newest first.
        String query = "SELECT alerts.key_id, alerts.create_date, alerts.custom_text1, alerts.description, alerts.title " +
                "FROM SHOW_DB.alerts " +
                "WHERE  alerts.create_date is not null and alerts.description is not null and alerts.show_id = '" +
                KeyKeeper.getInstance(activity).getShowKey() + "' and " +
                "alerts.active = 1 and alerts.type = 628 and alerts.sub_type = 1 " +
                "GROUP BY alerts.title ORDER BY alerts.create_date desc ";
        List<NotificationV2> listNoti = new ArrayList<>();
        allNotificationsLinkKeys.clear();

        Cursor cur = null;
        try {
            cur = DatabaseHelper.getInstance(activity).db.rawQuery(query, null);

            // An empty result leaves both the list and the listed keys empty.
            if (cur.getCount() != 0 && cur.moveToFirst()) {
                KeyKeeper keeper = KeyKeeper.getInstance(activity.getApplicationContext());

                do {

                    String notiMapping = cur.getString(cur.getColumnIndex("custom_text1"));
                    String keyID = cur.getString(cur.getColumnIndex("key_id"));
                    String createdDate = cur.getString(cur.getColumnIndex("create_date"));
                    String desc = cur.getString(cur.getColumnIndex("description"));
                    String linkKey = cur.getString(cur.getColumnIndex("title"));
                    NotificationV2 notificationV2 = new NotificationV2();
                    notificationV2.setKeyId(keyID);
                    notificationV2.setCreatedDate(createdDate);
                    notificationV2.setDescription(desc);
                    notificationV2.setLinkKey(linkKey);

                    // A null or empty mapping means the alert is shown to every user.
                    if (TextUtils.isEmpty(notiMapping)) {
                        listNoti.add(notificationV2);
                        allNotificationsLinkKeys.add(linkKey);
                    } else {
                        List<String> displayFees = createDisplayFeesArray(notiMapping);


                        // A mapped alert is dropped when no user is logged in, when its fee query
                        // returns no rows, or when that query throws; the loop then goes on with
                        // the next row.
                        if (keeper.isUserLoggedIn()) {
                            String nmQuery = QueryLibrary.ShowDb.with(activity.getApplicationContext()).getDisplayNotificationQuery(displayFees);

                            Cursor feeCursor = null;
                            try {
                                feeCursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(nmQuery, null);
                                if (feeCursor.getCount() > 0 && feeCursor.moveToFirst()) {
                                    listNoti.add(notificationV2);
                                    allNotificationsLinkKeys.add(linkKey);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (feeCursor != null) {
                                    feeCursor.close();

                                }
                            }

                        }


                    }
                } while (cur.moveToNext());

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        notificationList = listNoti;


    }

    /**
     * Turns a mapping text into a list of values by stripping single and double quotes, splitting
     * on commas and dropping empty pieces; spaces are not trimmed. For example "'A','','B'"
     * becomes "A,,B", then [A, "", B], then [A, B]; a text with no comma gives a one-item list.
     */
    private List<String> createDisplayFeesArray(String displayFeesText) {
        List<String> feeDisplayFees = new ArrayList<>();

        if (TextUtils.isEmpty(displayFeesText)) return feeDisplayFees;
        String unquoted = displayFeesText.replace("'", "").replace("\"", "");
        if (unquoted.contains(",")) {
            // Arrays.asList gives a fixed-size view; the loop below only reads it and builds a new
            // list.
            feeDisplayFees = Arrays.asList(unquoted.split(","));
        } else {
            feeDisplayFees.add(unquoted);
        }

        List<String> finalList = new ArrayList<>();
        for (String fee : feeDisplayFees) {

            if (!TextUtils.isEmpty(fee)) {
                finalList.add(fee);
            }
        }

        return finalList;
    }

}
