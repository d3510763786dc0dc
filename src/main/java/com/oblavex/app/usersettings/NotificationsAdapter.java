/*
 * Feeds a RecyclerView of notification settings held in an adapter-owned list, one
 * NotificationViewHolder row per entry. setSettings replaces the whole list and updateSetting
 * swaps one entry and redraws that row. On each bind, the three checkboxes get click listeners
 * that write the checkbox state into the setting object in the list and then report that object
 * through SettingChangeListener.
 */
package com.oblavex.app.usersettings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblavex.app.R;
import com.oblavex.app.domain.bean.NotificationsSettings;

import java.util.ArrayList;
import java.util.List;

public class NotificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Created once and never reassigned; setSettings copies the caller's entries into it, so later
     * changes to the caller's list structure do not reach the adapter, though the setting objects
     * themselves are shared.
     */
    private final List<NotificationsSettings.NotificationsSetting> settings;
    private SettingChangeListener listener;

    public NotificationsAdapter(Context context, SettingChangeListener listener) {
        this.context = context;
        this.settings = new ArrayList<>();
        this.listener = listener;
    }

    /**
     * Returns the live list, not a copy, so changes made through it skip the notify calls.
     */
    List<NotificationsSettings.NotificationsSetting> getSettings() {
        return settings;
    }

    /**
     * position must lie in 0..size-1, or ArrayList.set throws IndexOutOfBoundsException.
     */
    public void updateSetting(int position, NotificationsSettings.NotificationsSetting setting) {
        this.settings.set(position, setting);
        notifyItemChanged(position);
    }

    public void setSettings(List<NotificationsSettings.NotificationsSetting> settings) {
        // Cleared and refilled in place because the field is final.
        this.settings.clear();
        this.settings.addAll(settings);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return settings.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final NotificationsSettings.NotificationsSetting setting = this.settings.get(holder.getAdapterPosition());
        final NotificationViewHolder viewHolder = (NotificationViewHolder) holder;
        viewHolder.bind(holder.getAdapterPosition(), setting);
        // Listeners are set again on every bind, replacing the ones from the row's previous use.
        // Each reads the entry at the bound position when clicked, sets the flag from isChecked,
        // and only then calls the listener, so the callback already sees the new value.
        viewHolder.appCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final NotificationsSettings.NotificationsSetting setting = settings.get(position);
                setting.userApp = viewHolder.appCheckBox.isChecked();
                listener.onAppChanged(position, setting);
            }
        });
        viewHolder.emailCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final NotificationsSettings.NotificationsSetting setting = settings.get(position);
                setting.userEmail = viewHolder.emailCheckBox.isChecked();
                listener.onEmailChanged(position, setting);
            }
        });
        viewHolder.pushCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final NotificationsSettings.NotificationsSetting setting = settings.get(position);
                setting.userPush = viewHolder.pushCheckBox.isChecked();
                listener.onPushChanged(position, setting);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.usersettings_notifications_viewholder, parent, false);
        return new NotificationViewHolder(context, view);
    }

    /**
     * One callback per channel; each receives the row position and the setting object already
     * updated with the new checkbox state.
     */
    public interface SettingChangeListener {
        void onAppChanged(int position, NotificationsSettings.NotificationsSetting setting);
        void onEmailChanged(int position, NotificationsSettings.NotificationsSetting setting);
        void onPushChanged(int position, NotificationsSettings.NotificationsSetting setting);
    }
}
