/*
 * Downloads or reuses a show's database on an AsyncTask and reports the outcome through two
 * callback interfaces. onPreExecute calls the AsyncPre delegate on the UI thread. doInBackground
 * fetches and installs the database when none exists or a re-download is requested. onPostExecute
 * passes the resulting ShowDbResponse, carrying either a path or an error message, to the
 * AsyncPost delegate. Installing means renaming the file to a fixed name, making it the current
 * show database, reattaching it, storing a sync number and resetting the application key.
 */
package com.jalralor.showcase.dbdownload;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.jalralor.showcase.BuildConfig;
import com.jalralor.showcase.NewSync;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.events.Event;
import com.jalralor.showcase.persistent.Database;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.utils.Download;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;

import okhttp3.Response;

import okio.BufferedSource;

public class DownloadShowDbAsyncTask extends AsyncTask<Void, Void, ShowDbResponse> {

    private final Event event;
    private final boolean reDownload;
    /**
     * Held weakly so a pending task does not keep the context from being collected.
     */
    private final WeakReference<Context> contextWeakReference;
    private final AsyncPre preDelegate;
    private final AsyncPost postDelegate;

    public DownloadShowDbAsyncTask(Context context, Event event, boolean reDownloadIfExists, AsyncPre preDelegate, AsyncPost postDelegate) {
        this.event = event;
        this.reDownload = reDownloadIfExists;
        this.contextWeakReference = new WeakReference<>(context);
        this.preDelegate = preDelegate;
        this.postDelegate = postDelegate;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        preDelegate.processStart();
    }

    @Override
    protected ShowDbResponse doInBackground(Void... voids) {
        String clientKey = BuildConfig.CLIENT_KEY;
        Log.i("DOTest1", "DownloadShowDbAsync doInBackground() start");
        ShowDbResponse showDbResponse = new ShowDbResponse();
        Context context = contextWeakReference.get();
        try {
            String thisShowDbPath = DbDownloadUtils.getThisShowDbPath(context, event.getShowKey());
            // An existing file path is kept; a missing file becomes null, which forces a download
            // even when reDownload is false.
            thisShowDbPath = new File(thisShowDbPath).exists() ? thisShowDbPath : null;

            if (thisShowDbPath == null || reDownload) {
                File showFolder = new File(DbDownloadUtils.getThisShowFolder(context, event.getShowKey()));

                // The build's client key is used when present, otherwise the one stored by
                // KeyKeeper.
                Response response = NewSync.getDbRequest(context, TextUtils.isEmpty(BuildConfig.CLIENT_KEY) ? KeyKeeper.getInstance(context).getClientKey() : clientKey, event.getShowKey(), -1);
                if (response != null && response.isSuccessful()) {
                    BufferedSource bufferedSource = response.body().source();
                    thisShowDbPath = Download.downloadFile(bufferedSource, showFolder, "showDb.zip", "eshowMainDBiOS7.sqlite");
                    // A second download attempt on the same source runs when the first returns an
                    // empty path.
                    if (TextUtils.isEmpty(thisShowDbPath)){
                        thisShowDbPath = Download.downloadFile(bufferedSource, showFolder, "showDb.zip", "eshowMainDBiOS7.sqlite");
                        if (TextUtils.isEmpty(thisShowDbPath)){
                            Log.i("DOTest1", "DownloadShowDbAsyncTask doInBackground() Error downloading database");
                        }
                    }
                    if (response.body() != null) {
                        response.body().close();
                    }

                    if (!TextUtils.isEmpty(thisShowDbPath)) {
                        // Replaces the file-name part after the last slash, so
                        // ".../show/abc.sqlite" becomes ".../show/eshowMainDBiOS7.sqlite"; if the
                        // rename fails, the downloaded path is kept.
                        String namedShowDbFilePath = thisShowDbPath.replace(thisShowDbPath.substring(thisShowDbPath.lastIndexOf("/") + 1), "eshowMainDBiOS7.sqlite");
                        File showDb = new File(thisShowDbPath);
                        File namedShowDb = new File(namedShowDbFilePath);
                        if (showDb.renameTo(namedShowDb)) {
                            thisShowDbPath = namedShowDb.getAbsolutePath();
                        }

                        // Registers the path as the current show database and then reattaches it,
                        // in that order, before the config query below runs against SHOW_DB.
                        Database.getInstance(context.getApplicationContext()).setCurrentShowDatabase(thisShowDbPath);
                        DatabaseHelper.getInstance(context.getApplicationContext()).reAttachShowDB();

                        // the sync number is stored after the "|" in the title of this config row
                        String thisShowDBSyncNumberQuery = "Select cast(cfg_detail.title as char(150)) title from SHOW_DB.cfg_detail Where cfg_detail.show_id = ? and cfg_detail.type = 308 and cfg_detail.active = 1 and cfg_detail.sub_type = 1 ";
                        String[] queryArgs = new String[]{String.valueOf(KeyKeeper.getInstance(context).getShowKey())};
                        Cursor cursor = null;
                        try {
                            cursor = DatabaseHelper.getInstance(context).db.rawQuery(thisShowDBSyncNumberQuery, queryArgs);
                            if (cursor.moveToFirst()) {
                                String title = cursor.getString(cursor.getColumnIndex("title"));

                                if (!TextUtils.isEmpty(title) && title.contains("|")) {
                                    String syncNumber = Arrays.asList(title.split("\\|")).get(1);
                                    // Stores one less than the number after the pipe, so title
                                    // "Show|57" saves 56 under db_sync_number; parse failures are
                                    // caught and the task carries on.
                                    int dbSyncNumber = Integer.parseInt(syncNumber) - 1;
                                    SharedPreferences prefs = context.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE);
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


                        // Even with a database installed, an empty public URL for the show ends
                        // the task with an error message and no path.
                        if (TextUtils.isEmpty(DbDownloadUtils.getPublicUrl(context, event.getShowKey()))) {
                            showDbResponse.setErrorMessage("Problem reaching server domain");
                            return showDbResponse;
                        }
                    } else {
                        showDbResponse.setErrorMessage("There is a problem download show db ");
                        return showDbResponse;
                    }
                } else {
                    // A null or unsuccessful response closes any body and returns an error without
                    // touching the existing database.
                    showDbResponse.setErrorMessage("Problem reaching server domain");
                    if (response != null && response.body() != null) {
                        response.body().close();
                    }

                    return showDbResponse;
                }
            }

            // Runs on both the fresh-download and existing-file paths; a failure is only logged,
            // and the path is still returned.
            boolean resetAppKeySuccess = DbDownloadUtils.resetApplicationKey(context, event.getShowKey(), KeyKeeper.getInstance(context).getUserKey());

            if (!resetAppKeySuccess) {
                Log.e("potential Error", "reset application key, some bookmark may be lost");
            }

            showDbResponse.setShowDbPath(thisShowDbPath);
        } catch (IOException e) {
            e.printStackTrace();
            showDbResponse.setErrorMessage("There is an error from file download");

        }
        Log.i("DOTest1", "DownloadShowDbAsync doInBackground() start");
        return showDbResponse;
    }

    @Override
    protected void onPostExecute(ShowDbResponse showDbResponse) {
        postDelegate.processFinish(showDbResponse);
    }

    /**
     * Called on the UI thread in onPreExecute, before any background work.
     */
    public interface AsyncPre {
        void processStart();
    }

    /**
     * Receives the response on the UI thread; it has either a path or an error message set by
     * doInBackground.
     */
    public interface AsyncPost {
        void processFinish(ShowDbResponse showDbResponse);
    }
}
