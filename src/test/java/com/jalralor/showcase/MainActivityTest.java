/*
 * Launches MainActivity against the stub server. It checks a successful start, the error toast for
 * an unknown show, and that a stored version other than the current build forces a fresh download.
 */
package com.jalralor.showcase;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.Menu;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalralor.showcase.stubs.ShowServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends ShowTestBase {

    private MainActivity launch(String showKey) {
        Intent intent = new Intent(app, MainActivity.class).putExtra(MainActivity.SHOW_KEY, showKey);
        // Only SHOW_KEY is passed, so the activity keeps the stored user key.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The bar's titles once the start has built it. */
    private String barOf(MainActivity activity) {
        Menu menu = activity.<BottomNavigationView>findViewById(R.id.bottom_navigation).getMenu();
        // The bar is built in the download callback after setup returns, so the titles are read
        // only once items exist.
        ShowServer.await(() -> menu.size() > 0);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            titles.append(menu.getItem(i).getTitle()).append(i + 1 < menu.size() ? "," : "");
        }
        return titles.toString();
    }

    @After
    public void tearDownGlide() {
        Glide.tearDown();
    }

    @Test
    public void startShowsTheBarAndTheNotificationsThenSyncs() {
        MainActivity activity = launch(server.showKey);
        assertEquals("Home,Agenda,Speakers", barOf(activity));
        RecyclerView list = activity.findViewById(R.id.notifications);
        // The three notification rows, the version code and sync number 5 all come from the one
        // start.
        ShowServer.await(() -> list.getChildCount() == 3);
        assertEquals(BuildConfig.VERSION_CODE, prefs().getInt("INSTALLED_VERSION", 0));
        ShowServer.await(() -> prefs().getInt("db_sync_number", 0) == 5);
    }

    @Test
    public void unknownShowShowsTheError() {
        launch("9999");
        ShowServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast carries the download's error message unchanged.
        assertEquals("Problem reaching server domain", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void retiredVersionDownloadsTheShowAgain() {
        download(server.showKey);
        server.change("home_menu", "M2", "title", "Panels");
        // With the current build stored, the launch keeps the database already downloaded and
        // shows the old title.
        prefs().edit().putInt("INSTALLED_VERSION", BuildConfig.VERSION_CODE).commit();
        assertEquals("Home,Agenda,Speakers", barOf(launch(server.showKey)));
        // Any other stored version makes the launch download again and pick up the changed title.
        prefs().edit().putInt("INSTALLED_VERSION", 6900).commit();
        assertEquals("Home,Agenda,Panels", barOf(launch(server.showKey)));
    }
}
