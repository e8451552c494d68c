package com.jalralor.showcase.stubs;

import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalralor.showcase.MainActivity;
import com.jalralor.showcase.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (README): plays the device's part. It starts the stand-in show server, launches
 * MainActivity with the sample show and a sample user (standing in for a sign-in), waits for the
 * download and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShowServer server = new ShowServer(app);
        Intent intent = new Intent(app, MainActivity.class)
                .putExtra(MainActivity.SHOW_KEY, System.getProperty("show", server.showKey))
                .putExtra(MainActivity.USER_KEY, "U1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Menu menu = activity.<BottomNavigationView>findViewById(R.id.bottom_navigation).getMenu();
        RecyclerView list = activity.findViewById(R.id.notifications);
        ShowServer.await(() -> menu.size() > 0 || ShadowToast.getTextOfLatestToast() != null);
        ShowServer.await(() -> list.getAdapter() == null || list.getChildCount() == list.getAdapter().getItemCount());
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Message: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("Bottom bar:");
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("  " + menu.getItem(i).getTitle());
        }
        System.out.println("Notifications:");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + (row.findViewById(R.id.notification_dot).getVisibility() == View.VISIBLE ? "(unread) " : "(read)   ")
                    + row.<TextView>findViewById(R.id.notification_time).getText() + "  "
                    + row.<TextView>findViewById(R.id.notification_description).getText());
        }
        server.close();
    }
}
