/*
 * Checks that AdminSetup's flags come from the downloaded show's setup and custom text columns,
 * and that they read false before any download.
 */
package com.jalralor.showcase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AdminSetupTest extends ShowTestBase {

    @Test
    public void flagsFollowTheShowsSetupText() {
        assertFalse(AdminSetup.setting(app, AdminSetup.SETUP_INFO_HIDE_BOOTH_STAFF));
        // The sample show's setup text turns on three of the seven flags checked here.
        download(server.showKey);
        assertTrue(AdminSetup.setting(app, AdminSetup.SETUP_INFO_HIDE_BOOTH_STAFF));
        assertTrue(AdminSetup.setting(app, AdminSetup.SETUP_INFO_HIDE_EXH_EMAIL));
        assertTrue(AdminSetup.setting(app, AdminSetup.SETUP_INFO_DISABLE_LOGIN));
        assertFalse(AdminSetup.setting(app, AdminSetup.SETUP_INFO_DISPLAY_SUB_EXHIBITORS));
        assertFalse(AdminSetup.setting(app, AdminSetup.SETUP_INFO_HIDE_SPEAKER_EMAIL));
        assertFalse(AdminSetup.setting(app, AdminSetup.SETUP_INFO_HIDE_TBD_EXH));
        assertFalse(AdminSetup.setting(app, AdminSetup.SETUP_INFO_DISABLE_ACCOUNT_CREATION));
    }

    @Test
    public void sessionHandoutFollowsTheShowsCustomText() {
        assertFalse(AdminSetup.isDisplaySessionHangout(app));
        download(server.showKey);
        assertTrue(AdminSetup.isDisplaySessionHangout(app));
        // custom_text1 is the column the session hangout query reads; the value live_stream turns
        // the handout off.
        db().execSQL("UPDATE SHOW_DB.shows SET custom_text1 = 'live_stream'");
        assertFalse(AdminSetup.isDisplaySessionHangout(app));
    }
}
