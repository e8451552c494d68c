/*
 * Runs as a background intent service that replaces a show's SQLite database with a fresh download
 * and then brings it up to date. The intent supplies the client and show keys, and the service
 * requests the database and unpacks it into the show folder. It then swaps the files, reattaches
 * the show database, records the sync number from a config row in shared preferences, applies a
 * sync file and stores the installed version code. A static flag and a check of
 * MultiSync2AsyncTask keep it from overlapping another switch or a sync.
 */
package com.jalralor.showcase.dbdownload;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.jalralor.showcase.BuildConfig;
import com.jalralor.showcase.NewSync;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.dbdownload.Sync.ShowDbSync;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.utils.Download;
import com.jalralor.showcase.utils.VersionUtilsKt;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Response;

import okio.BufferedSource;

public class DOSwitchService extends IntentService {

    /**
     * Static so every instance and isServiceRunning see the same state; it is set only for the
     * span of switchShowDb.
     */
    private static final AtomicBoolean serviceRunning = new AtomicBoolean(false);

    public static final String CLIENT_KEY = "CLIENT_KEY";
    public static final String SHOW_KEY = "SHOW_KEY";

    public DOSwitchService(){
        super("DOSwitchService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Drops the intent without work when a switch or a multi-sync is already in progress.
        if (isServiceRunning() || MultiSync2AsyncTask.isSyncRunning()) {
            return;
        }

        serviceRunning.set(true);
        // The finally clears the flag even when switchShowDb throws, so later intents are not
        // blocked.
        try {
            switchShowDb(intent);
        } finally {
            serviceRunning.set(false);
        }
    }

    private void switchShowDb(Intent intent) {
        Log.i("DOTest1", "DOSwitchService onHandleIntent() start");

        final String clientKey = intent.getStringExtra(CLIENT_KEY);
        final String showKey = intent.getStringExtra(SHOW_KEY);
        Response response = null;

        File showFolder = new File(DbDownloadUtils.getThisShowFolder(DOSwitchService.this, showKey));

        try {
            Log.i("DOTest1", "DOSwitchService onHandleIntent() before getDbRequest");
            // An IOException leaves response null, which the null check below turns into an early
            // return.
            response = NewSync.getDbRequest(DOSwitchService.this, clientKey, showKey, -1);
            Log.i("DOTest1", "DOSwitchService onHandleIntent() after getDbRequest");
        } catch (IOException e) {
            Log.i("DOTest1", "DOSwitchService onHandleIntent() getDbRequest qxception");
            e.printStackTrace();
        }

        // A non-success reply closes its body and stops here, before the current database is
        // touched.
        if (response != null && !response.isSuccessful()) {
            if (response.body() != null) {
                response.body().close();
            }

            return;
        }

        if (response == null || response.body() == null) {
            return;
        }

        BufferedSource bufferedSource = response.body().source();
        // Download.downloadFile is tried a second time on the same source when the first result
        // path is empty; an empty path after both tries is only logged.
        String newDbPath = Download.downloadFile(bufferedSource, showFolder, "doSwitchDb.zip", "doSwitchDb.sqlite");
        if (TextUtils.isEmpty(newDbPath)){
            newDbPath = Download.downloadFile(bufferedSource, showFolder, "doSwitchDb.zip", "doSwitchDb.sqlite");
            if (TextUtils.isEmpty(newDbPath)) {
                Log.i("DOTest1", "DOSwitchService onHandleIntent() Error downloading database");
            }
        }
        if (response.body() != null) {
            response.body().close();
        }

        String currentShowDbPath = DbDownloadUtils.getThisShowDbPath(DOSwitchService.this, showKey);
        File showDb = new File(currentShowDbPath);
        boolean successDeleteOldDb = false;
        // The swap happens only when a database already exists at the current path: the old file
        // is deleted, the new one is renamed into its place, and the helper reattaches the show
        // database.
        if (showDb.exists()) {
            // A failed download keeps the old database.
            if (TextUtils.isEmpty(newDbPath)) {
                return;
            }

            successDeleteOldDb = showDb.delete();

            File newDbFile = new File(newDbPath);

            if (successDeleteOldDb && newDbFile.exists()) {
                newDbFile.renameTo(showDb);
                DatabaseHelper.getInstance(DOSwitchService.this).reAttachShowDB();
            }
        }

        // the sync number is stored after the "|" in the title of this config row
        String thisShowDBSyncNumberQuery = "Select cast(cfg_detail.title as char(150)) title from SHOW_DB.cfg_detail Where cfg_detail.show_id = ? and cfg_detail.type = 308 and cfg_detail.active = 1 and cfg_detail.sub_type = 1 ";
        String[] queryArgs = new String[]{String.valueOf(KeyKeeper.getInstance(this).getShowKey())};
        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance(DOSwitchService.this).db.rawQuery(thisShowDBSyncNumberQuery, queryArgs);
            if (cursor.moveToFirst()) {
                String title = cursor.getString(cursor.getColumnIndex("title"));

                if (!TextUtils.isEmpty(title) && title.contains("|")) {
                    // The sync number is the second piece of the title split on the pipe, so title
                    // "Show|57" stores 57 under db_sync_number; a non-numeric piece throws and is
                    // caught below.
                    String syncNumber = Arrays.asList(title.split("\\|")).get(1);
                    int dbSyncNumber = Integer.parseInt(syncNumber);
                    SharedPreferences prefs = DOSwitchService.this.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE);
                    prefs.edit().putInt("db_sync_number", dbSyncNumber).apply();
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // downloading sync and update
        try {
            // Runs after the sync number is stored; the database is then reattached again and
            // BuildConfig.VERSION_CODE is recorded as the installed version, even when the sync
            // download failed.
            ShowDbSync sync = new ShowDbSync(DOSwitchService.this);
            sync.downloadSyncFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        DatabaseHelper.getInstance(DOSwitchService.this).reAttachShowDB();
        VersionUtilsKt.setInstalledVersion(DOSwitchService.this, BuildConfig.VERSION_CODE);
        Log.i("DOTest1", "DOSwitchService onHandleIntent() finish");
    }

    public static boolean isServiceRunning() {
        return serviceRunning.get();
    }
}
