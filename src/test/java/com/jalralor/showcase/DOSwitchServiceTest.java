/*
 * Drives DOSwitchService directly, and the sync task, against the stub server. It checks that a
 * switch downloads the show database again and records the sync number and installed version. It
 * also checks that a failed switch does not keep a later one from succeeding.
 */
package com.jalralor.showcase;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.jalralor.showcase.dbdownload.DOSwitchService;
import com.jalralor.showcase.dbdownload.MultiSync2AsyncTask;
import com.jalralor.showcase.stubs.ShowServer;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DOSwitchServiceTest extends ShowTestBase {

    private void switchShowDb(String showKey) {
        Intent intent = new Intent(app, DOSwitchService.class)
                .putExtra(DOSwitchService.CLIENT_KEY, BuildConfig.CLIENT_KEY)
                .putExtra(DOSwitchService.SHOW_KEY, showKey);
        // handleIntent runs the service's work on the test thread, so the asserts after it see the
        // finished switch.
        Robolectric.buildIntentService(DOSwitchService.class, intent).create().handleIntent();
    }

    @Test
    public void switchReplacesTheShowDatabase() {
        download(server.showKey);
        server.change("alerts", "A2", "description", "Keynote moved to Hall C");
        switchShowDb(server.showKey);
        assertEquals("Keynote moved to Hall C", query("SELECT description FROM SHOW_DB.alerts WHERE key_id = 'A2'"));
        assertEquals(6, prefs().getInt("db_sync_number", 0));
        assertEquals(BuildConfig.VERSION_CODE, prefs().getInt("INSTALLED_VERSION", 0));
    }

    @Test
    public void aFailedSwitchDoesNotStopTheNext() {
        download(server.showKey);
        switchShowDb("9999");
        // The failed switch records no installed version, and the switch that follows still
        // succeeds.
        assertEquals(0, prefs().getInt("INSTALLED_VERSION", 0));
        switchShowDb(server.showKey);
        assertEquals(BuildConfig.VERSION_CODE, prefs().getInt("INSTALLED_VERSION", 0));
    }

    @Test
    public void syncTaskBringsInTheChangedRows() {
        download(server.showKey);
        server.change("home_menu", "M2", "title", "Speakers and panels");
        new MultiSync2AsyncTask(app).execute();
        // The task runs in the background, so the test waits for the sync number that the server's
        // change produced.
        ShowServer.await(() -> prefs().getInt("db_sync_number", 0) == 6);
        assertEquals("Speakers and panels", query("SELECT title FROM SHOW_DB.home_menu WHERE key_id = 'M2'"));
    }
}
