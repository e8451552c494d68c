/*
 * Shows one notification row and handles a tap on it. bind() sets the unread dot from the flag the
 * adapter passes, along with the description and a formatted creation time. It then installs a
 * click listener that hides the dot and records the link key as opened in the shared broker. The
 * listener also sends an analytics event with the user key and notification key, and opens a
 * dialog where web addresses in the description are tappable links.
 */
package com.jalralor.showcase.ui1.notification;

import android.app.Activity;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.analytsicTrack.AnalyticTrackFunction;
import com.jalralor.showcase.obj.NotificationV2;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.utils.CalculateDateUtils;

public class V6NotificationViewHolder extends RecyclerView.ViewHolder {

    private final NotificationCenterDataBroker notificationCenterDataBroker;
    private final Activity activity;
    private final TextView description;
    private final TextView time;
    private final ImageView dot;

    public V6NotificationViewHolder(View itemView, Activity activity, NotificationCenterDataBroker notificationCenterDataBroker) {
        super(itemView);
        this.notificationCenterDataBroker = notificationCenterDataBroker;
        this.activity = activity;
        dot = itemView.findViewById(R.id.notification_dot);
        description = itemView.findViewById(R.id.notification_description);
        time = itemView.findViewById(R.id.notification_time);
    }


    public void bind(NotificationV2 notificationV2, boolean isOldNotification) {

        // INVISIBLE rather than GONE keeps the dot's space, so the text stays aligned whether a
        // row is read or unread.
        if (isOldNotification) {
            dot.setVisibility(View.INVISIBLE);
        } else {
            dot.setVisibility(View.VISIBLE);
        }

        description.setText(notificationV2.getDescription());
        String createdDateTime = CalculateDateUtils.getTimeStamp(notificationV2.getCreatedDate(), 2);
        time.setText(createdDateTime);
        // The listener is reset on every bind because recycled holders show other notifications.
        // It captures isOldNotification as it was at bind time, so a second tap before the next
        // rebind calls addPastNotificationKey again, which leaves the set unchanged.
        itemView.setOnClickListener(v -> {
            // Hides the dot at once, without waiting for the adapter to rebind the row.
            dot.setVisibility(View.INVISIBLE);

            if (!isOldNotification) {
                notificationCenterDataBroker.addPastNotificationKey(notificationV2.getLinkKey());
            }
            String userKey = KeyKeeper.getInstance(activity.getApplicationContext()).getUserKey();
            AnalyticTrackFunction.execute(activity, userKey, notificationV2.getKeyId(), 54);
            displayAlertDialog(activity, notificationV2);

        });
    }

    public static View easyInflater(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return layoutInflater.inflate(R.layout.view_v6_notification, viewGroup, false);
    }

    private void displayAlertDialog(Activity activity, NotificationV2 notificationV2) {

        // Create a new TextView
        TextView tvHyperlink = new TextView(activity);
        // Set the hyperlink's text
        SpannableString ss = new SpannableString(notificationV2.getDescription());

        // Linkify turns web addresses into URL spans, and LinkMovementMethod is what makes those
        // spans respond to taps.
        Linkify.addLinks(ss, Linkify.WEB_URLS);
        tvHyperlink.setText(ss);
        tvHyperlink.setMovementMethod(LinkMovementMethod.getInstance());

        FrameLayout container = new FrameLayout(activity);

        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        // These margin values are in pixels, not density-independent units.
        frameLayoutParams.setMargins(80, 50, 80, 30);

        tvHyperlink.setLayoutParams(frameLayoutParams);
        container.addView(tvHyperlink);

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle("Notification");
        alertDialog.setView(container);
        // Built here but applied only after show(), because the dialog's buttons do not exist
        // before it is created and getButton() would return null.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // With weight 1 the neutral button takes the spare width of the button bar and is centered
        // in it.
        params.weight = 1.0f;
        params.gravity = Gravity.CENTER;
        alertDialog.setNeutralButton("OK",
                (dialog, which) -> dialog.dismiss());

        final AlertDialog alert = alertDialog.create();
        alert.show();
        Button neutral = alert.getButton(AlertDialog.BUTTON_NEUTRAL);
        neutral.setLayoutParams(params);

    }


}
