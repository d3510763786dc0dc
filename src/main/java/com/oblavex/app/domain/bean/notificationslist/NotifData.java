/*
 * Holds the notification entries Gson reads from the "notification" key; the list stays null when
 * that key is absent, and toString prints it as notificationList.
 */
package com.oblavex.app.domain.bean.notificationslist;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotifData {

    @SerializedName("notification")
    public List<NotificationList> notification = null;

    @Override
    public String toString() {
        return "NotifData{" +
                "notificationList=" + notification +
                '}';
    }
}
