/*
 * RecyclerView adapter that shows the broker's notifications, one V6NotificationViewHolder row
 * each. It starts empty and shows rows only after updateData() hands it a list. At bind time it
 * asks the broker whether each row's link key has been opened. Every holder gets the same broker,
 * so taps on rows record opens there.
 */
package com.jalralor.showcase.ui1.notification;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.obj.NotificationV2;

import java.util.ArrayList;
import java.util.List;

public class V6NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final NotificationCenterDataBroker notificationCenterDataBroker;
    private final Activity activity;
    private List<NotificationV2> notificationList;
    private Context context;

    public V6NotificationAdapter(Activity activity, NotificationCenterDataBroker notificationCenterDataBroker) {
        this.activity = activity;
        // Until updateData() is called, getItemCount() returns 0.
        notificationList = new ArrayList<>();
        this.context = activity.getApplicationContext();
        this.notificationCenterDataBroker = notificationCenterDataBroker;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view =  V6NotificationViewHolder.easyInflater(inflater, parent);
        return new V6NotificationViewHolder(view, activity, notificationCenterDataBroker);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NotificationV2 notificationV2 = notificationList.get(position);
        V6NotificationViewHolder v6NotificationViewHolder = (V6NotificationViewHolder) holder;
        // The broker's current set: update() replaces it.
        boolean isOldNotification = notificationCenterDataBroker.getClickedNotificationLinkKeys().contains(notificationV2.getLinkKey());
        v6NotificationViewHolder.bind(notificationV2, isOldNotification);
    }

    @Override
    public int getItemCount() {
        return notificationList.size();
    }

    /**
     * The list is kept as given, not copied. notifyDataSetChanged() rebinds every visible row,
     * which also refreshes each row's read dot.
     */
    public void updateData(List<NotificationV2> notificationList) {
        this.notificationList = notificationList;
        notifyDataSetChanged();
    }
}
