/*
 * Gives each Robolectric test a new local show server with its show current for user U1, plus
 * helpers that run one download to completion and read the app's database and preferences. The
 * server is built before resetApplicationKey because its show key is passed there.
 */
package com.jalralor.showcase;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.dbdownload.DbDownloadUtils;
import com.jalralor.showcase.dbdownload.DownloadShowDbAsyncTask;
import com.jalralor.showcase.dbdownload.ShowDbResponse;
import com.jalralor.showcase.events.Event;
import com.jalralor.showcase.stubs.ShowServer;
import com.jalralor.showcase.utils.VersionUtilsKt;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/**
 * Each test runs on the stand-in show server, with the sample show and user U1 current.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShowTestBase {

    protected Application app;
    protected ShowServer server;

    @Before
    public void startServer() throws IOException {
        app = RuntimeEnvironment.getApplication();
        server = new ShowServer(app);
        DbDownloadUtils.resetApplicationKey(app, server.showKey, "U1");
    }

    @After
    public void stopServer() throws IOException {
        server.close();
    }

    /** Runs the show database download and returns what its post delegate gets. */
    protected ShowDbResponse download(String showKey) {
        // The lambda can capture only effectively final locals, so the result goes into slot 0 of
        // an array.
        ShowDbResponse[] response = new ShowDbResponse[1];
        new DownloadShowDbAsyncTask(app, new Event(showKey), false, () -> { }, result -> response[0] = result).execute();
        // Idles the main looper until the delegate has run, and fails with an AssertionError after
        // 20 seconds.
        ShowServer.await(() -> response[0] != null);
        return response[0];
    }

    protected SQLiteDatabase db() {
        return DatabaseHelper.getInstance(app).db;
    }

    protected String query(String sql) {
        // Returns the first column of the first row; a query with no rows throws instead of
        // returning null.
        return DatabaseUtils.stringForQuery(db(), sql, null);
    }

    protected SharedPreferences prefs() {
        return VersionUtilsKt.getSharedPreferences(app);
    }
}
