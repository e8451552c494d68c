/*
 * Exercises the notification broker and adapter on the downloaded sample show. It checks which
 * alerts are listed for which user, and how the read state follows the link keys of the listed
 * alerts and lasts across brokers. It also checks what a click on a row does to the dot, the read
 * keys, the dialog and the analytics hit.
 */
package com.jalralor.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.obj.NotificationV2;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.stubs.ShowServer;
import com.jalralor.showcase.ui1.notification.NotificationCenterDataBroker;
import com.jalralor.showcase.ui1.notification.V6NotificationAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.HttpUrl;

public class NotificationCenterTest extends ShowTestBase {

    private AppCompatActivity activity;

    @Before
    public void downloadTheShow() {
        download(server.showKey);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private List<String> listedKeys() {
        // Each call builds a new broker, so the list reflects the current keys and database.
        return new NotificationCenterDataBroker(activity).getNotificationList().stream()
                .map(NotificationV2::getKeyId).collect(Collectors.toList());
    }

    @Test
    public void listsActiveAlertsNewestFirstAndMappedOnesToFeeHolders() {
        // A5 is listed for the starting user but not for U2 or for no user, so it depends on the
        // user's fees; the rest come newest first.
        assertEquals(List.of("A5", "A2", "A1"), listedKeys());
        KeyKeeper.getInstance(app).setKeys(server.showKey, "U2");
        assertEquals(List.of("A2", "A1"), listedKeys());
        KeyKeeper.getInstance(app).setKeys(server.showKey, null);
        assertEquals(List.of("A2", "A1"), listedKeys());
    }

    @Test
    public void readStateCountsTheListedAlertsAndSurvivesANewBroker() {
        NotificationCenterDataBroker broker = new NotificationCenterDataBroker(activity);
        // These are the link keys of A1 and A5; A2's key is not added, so not every listed alert
        // is read yet.
        broker.addAllPastNotificationKey(List.of("welcome", "vip"));
        assertFalse(broker.areAllNotificationsRead());
        // Deactivating A2 drops it from the list after update, which leaves only read alerts.
        db().execSQL("UPDATE SHOW_DB.alerts SET active = 0 WHERE key_id = 'A2'");
        broker.update();
        assertTrue(broker.areAllNotificationsRead());
        // A5's link key follows its title, so the rename makes it unread until the new key is
        // added.
        db().execSQL("UPDATE SHOW_DB.alerts SET title = 'vip-moved' WHERE key_id = 'A5'");
        broker.update();
        assertFalse(broker.areAllNotificationsRead());
        broker.addPastNotificationKey("vip-moved");
        assertTrue(broker.areAllNotificationsRead());
        // The keys are stored, so a fresh broker sees all three.
        assertTrue(new NotificationCenterDataBroker(activity).getClickedNotificationLinkKeys()
                .containsAll(List.of("welcome", "vip", "vip-moved")));
    }

    @Test
    public void clickOnARowMarksItReadSendsTheHitAndOpensTheDialog() {
        NotificationCenterDataBroker broker = new NotificationCenterDataBroker(activity);
        V6NotificationAdapter adapter = new V6NotificationAdapter(activity, broker);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        adapter.updateData(broker.getNotificationList());
        ShowServer.await(() -> list.getChildCount() == 3);
        // The third row is the oldest alert, A1, which is still unread, so its dot shows.
        View row = list.getChildAt(2);
        View dot = row.findViewById(R.id.notification_dot);
        assertEquals("Welcome! Floor plan: https://example.org/floor", row.<TextView>findViewById(R.id.notification_description).getText().toString());
        assertEquals("Dec 1, 2026 9:00 AM", row.<TextView>findViewById(R.id.notification_time).getText().toString());
        assertEquals(View.VISIBLE, dot.getVisibility());

        broker.update();
        // The click hides the dot and records A1's link key. It opens a dialog whose address text
        // is linked and clickable, and sends an analytics hit for A1 and user U1.
        row.performClick();
        assertEquals(View.INVISIBLE, dot.getVisibility());
        assertTrue(broker.getClickedNotificationLinkKeys().contains("welcome"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Notification", dialog.<TextView>findViewById(androidx.appcompat.R.id.alertTitle).getText().toString());
        ViewGroup custom = dialog.findViewById(androidx.appcompat.R.id.custom);
        TextView text = (TextView) ((ViewGroup) custom.getChildAt(0)).getChildAt(0);
        assertEquals("https://example.org/floor", text.getUrls()[0].getURL());
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
        // The hit goes out asynchronously, so the test waits for the stub server to record it.
        ShowServer.await(() -> !server.hits.isEmpty());
        HttpUrl hit = server.hits.get(0);
        assertEquals(List.of("54", "A1", "U1"), List.of(hit.queryParameter("action"), hit.queryParameter("key_id"), hit.queryParameter("user_key")));

        adapter.notifyDataSetChanged();
        // Idling the main looper lets the rebind run; the dot stays hidden because the read state
        // comes from the stored keys.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.INVISIBLE, list.getChildAt(2).findViewById(R.id.notification_dot).getVisibility());
    }
}
