/*
 * Shows one notification-settings row, a title plus app, email and push checkboxes. The view
 * lookups happen once in the constructor, and bind then copies a setting's title and three user
 * flags into them; click handling is attached by NotificationsAdapter.
 */
package com.oblavex.app.usersettings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.oblavex.app.R;
import com.oblavex.app.domain.bean.NotificationsSettings;

public class NotificationViewHolder extends RecyclerView.ViewHolder {
    TextView titleView;
    CheckBox appCheckBox;
    CheckBox emailCheckBox;
    CheckBox pushCheckBox;

    Context context;

    /**
     * The views are looked up here, so the fields are ready before the adapter first calls bind.
     */
    public NotificationViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        findViews(itemView);
    }

    /**
     * setChecked only changes what is shown; the setting object is updated by the adapter's click
     * listeners, not here.
     */
    private void bindValues(int position, NotificationsSettings.NotificationsSetting setting) {
        titleView.setText(setting.title);
        appCheckBox.setChecked(setting.userApp);
        emailCheckBox.setChecked(setting.userEmail);
        pushCheckBox.setChecked(setting.userPush);
    }

    public void bind(int position, final NotificationsSettings.NotificationsSetting setting) {
        bindValues(position, setting);
    }

    /**
     * Must run before bind, or every view field is still null; the four ids come from the inflated
     * row layout.
     */
    public void findViews(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.txtViewDesc);
        appCheckBox = (CheckBox)rootView.findViewById(R.id.chkBoxApp);
        emailCheckBox = (CheckBox)rootView.findViewById(R.id.chkBoxEmail);
        pushCheckBox = (CheckBox)rootView.findViewById(R.id.chkBoxPush);

    }

}
