package com.jalralor.showcase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.stubs.ShowServer;
import com.jalralor.showcase.utils.BottomNavIconUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.bumptech.glide.Glide;

public class BottomNavIconUtilsTest extends ShowTestBase {

    private AppCompatActivity activity;
    private BottomNavigationView bar;
    private final List<MenuItem> selected = new ArrayList<>();

    @Before
    public void downloadTheShow() {
        download(server.showKey);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        bar = new BottomNavigationView(activity);
        activity.setContentView(bar);
    }

    @After
    public void tearDownGlide() {
        Glide.tearDown();
    }

    private List<String> build() {
        BottomNavIconUtils.buildBottomNavigationItems(bar, activity, new Theme(activity), selected::add);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < bar.getMenu().size(); i++) {
            titles.add(bar.getMenu().getItem(i).getTitle().toString());
        }
        return titles;
    }

    /** The drawable resource an icon was made from, or 0 for a downloaded one. */
    private int iconSource(int netCode) {
        Drawable icon = bar.getMenu().findItem(netCode).getIcon();
        return shadowOf(icon).getCreatedFromResId();
    }

    @Test
    public void barShowsTheSampleMenuWithItsIconsAndColours() {
        assertEquals(Set.of("1", "2", "3"), BottomNavIconUtils.buildBottomNavigationItems(bar, activity, new Theme(activity), selected::add).keySet());
        assertEquals(List.of("Home", "Agenda", "Speakers"), build());
        Menu menu = bar.getMenu();
        ShowServer.await(() -> iconSource(73) == R.drawable.ic_menu_home && iconSource(20) == -1);
        assertEquals(32, ((BitmapDrawable) menu.findItem(20).getIcon()).getBitmap().getWidth());
        assertEquals(R.drawable.default_menu_icon, iconSource(21));

        Theme theme = new Theme(activity);
        assertEquals(theme.getNavDrawerButtonSelectColor(), bar.getItemIconTintList().getColorForState(new int[]{android.R.attr.state_checked}, 0));
        assertEquals(theme.getNavDrawerButtonUnSelectColor(), bar.getItemTextColor().getColorForState(new int[0], 0));
        assertEquals(theme.getThemeColorBottom(), ((ColorDrawable) bar.getBackground()).getColor());
        bar.setSelectedItemId(21);
        assertEquals(21, selected.get(0).getItemId());
    }

    @Test
    public void generatedEntriesFillAShortMenu() {
        db().execSQL("DELETE FROM SHOW_DB.home_menu WHERE key_id = 'M2'");
        assertEquals(List.of("Home", "Agenda"), build());
        ShowServer.await(() -> iconSource(73) == R.drawable.ic_menu_home && iconSource(20) == -1);
        db().execSQL("DELETE FROM SHOW_DB.home_menu");
        assertEquals(List.of("Home", "My Planner", "Events"), build());
        ShowServer.await(() -> iconSource(14) == R.drawable.ic_menu_planner && iconSource(71) == R.drawable.ic_menu_events);
    }
}
