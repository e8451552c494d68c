/*
 * Builds the bottom bar from the downloaded sample menu. It checks the titles, the map keys, the
 * icon chosen for each item, the colours from Theme and the selection callback. A second case
 * shrinks the menu table to reach the generated entries. Icons are told apart by the resource they
 * were made from, and checks on them wait because icons arrive asynchronously.
 */
package com.jalralor.showcase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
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
import java.util.Map;
import java.util.Set;
import java.util.Stack;


public class BottomNavIconUtilsTest extends ShowTestBase {

    private AppCompatActivity activity;
    private BottomNavigationView bar;
    /**
     * Records every item the listener receives, in order.
     */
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
        // Glide keeps a process-wide instance; tearing it down stops one test's loads from
        // reaching the next.
        Glide.tearDown();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < bar.getMenu().size(); i++) {
            titles.add(bar.getMenu().getItem(i).getTitle().toString());
        }
        return titles;
    }

    private Map<String, Stack<Fragment>> build() {
        // The returned map has one key per menu item.
        return BottomNavIconUtils.buildBottomNavigationItems(bar, activity, new Theme(activity), selected::add);
    }

    /** The drawable resource an icon was made from, or 0 for a downloaded one. */
    private int iconSource(int netCode) {
        Drawable icon = bar.getMenu().findItem(netCode).getIcon();
        // Robolectric records the resource a drawable came from, which tells a built-in icon from
        // a loaded one.
        return shadowOf(icon).getCreatedFromResId();
    }

    @Test
    public void barShowsTheSampleMenuWithItsIconsAndColours() {
        assertEquals(Set.of("1", "2", "3"), build().keySet());
        assertEquals(List.of("Home", "Agenda", "Speakers"), titles());
        Menu menu = bar.getMenu();
        // Item 73 keeps its built-in home icon while item 20 gets a loaded one, so the wait ends
        // only when item 20's icon is no longer resource-made.
        ShowServer.await(() -> iconSource(73) == R.drawable.ic_menu_home && iconSource(20) == -1);
        assertEquals(32, ((BitmapDrawable) menu.findItem(20).getIcon()).getBitmap().getWidth());
        // Item 21 gets the default icon resource rather than a loaded image.
        assertEquals(R.drawable.default_menu_icon, iconSource(21));

        Theme theme = new Theme(activity);
        assertEquals(theme.getNavDrawerButtonSelectColor(), bar.getItemIconTintList().getColorForState(new int[]{android.R.attr.state_checked}, 0));
        assertEquals(theme.getNavDrawerButtonUnSelectColor(), bar.getItemTextColor().getColorForState(new int[0], 0));
        assertEquals(theme.getThemeColorBottom(), ((ColorDrawable) bar.getBackground()).getColor());
        // Selecting through the bar reaches the listener passed to the builder.
        bar.setSelectedItemId(21);
        assertEquals(21, selected.get(0).getItemId());
    }

    @Test
    public void generatedEntriesFillAShortMenu() {
        // With two menu rows left, no generated entry is added.
        db().execSQL("DELETE FROM SHOW_DB.home_menu WHERE key_id = 'M2'");
        build();
        assertEquals(List.of("Home", "Agenda"), titles());
        ShowServer.await(() -> iconSource(73) == R.drawable.ic_menu_home && iconSource(20) == -1);
        // Only an empty menu brings in the three generated entries, net codes 73, 14 and 71, each
        // with the built-in icon HomeItem maps it to.
        db().execSQL("DELETE FROM SHOW_DB.home_menu");
        build();
        assertEquals(List.of("Home", "My Planner", "Events"), titles());
        ShowServer.await(() -> iconSource(14) == R.drawable.ic_menu_planner && iconSource(71) == R.drawable.ic_menu_events);
    }
}
