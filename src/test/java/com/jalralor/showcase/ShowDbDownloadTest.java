/*
 * Drives the show database download against the local server: the first download succeeds and
 * makes the show's tables readable as SHOW_DB with db_sync_number stored; a repeat download needs
 * no request; failures give fixed messages.
 */
package com.jalralor.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalralor.showcase.dbdownload.DbDownloadUtils;
import com.jalralor.showcase.dbdownload.ShowDbResponse;

import org.junit.Test;

public class ShowDbDownloadTest extends ShowTestBase {

    @Test
    public void downloadsAttachesAndThenReusesTheShowDatabase() {
        ShowDbResponse response = download(server.showKey);
        assertNull(response.getErrorMessage());
        assertEquals(DbDownloadUtils.getThisShowDbPath(app, server.showKey), response.getShowDbPath());
        assertEquals("Agenda", query("SELECT title FROM SHOW_DB.home_menu WHERE key_id = 'M1'"));
        assertEquals(4, prefs().getInt("db_sync_number", 0));

        // An unchanged request count proves the repeat download never reached the server.
        int requests = server.requestCount();
        assertEquals(response.getShowDbPath(), download(server.showKey).getShowDbPath());
        assertEquals(requests, server.requestCount());
    }

    @Test
    public void serverErrorsGiveTheirMessages() throws Exception {
        // The server answers 404 to any show key but its own, here assumed not to be 9999; once
        // closed, the connection itself fails.
        assertEquals("Problem reaching server domain", download("9999").getErrorMessage());
        server.close();
        assertEquals("There is an error from file download", download(server.showKey).getErrorMessage());
    }
}
