/*
 * Extends OblavexResult and adds a private "data" object that Gson maps to NotifData; callers
 * reach that object only through getNotificationListDataResults, which returns null when the
 * response had no "data" key.
 */
package com.oblavex.app.domain.bean.notificationslist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.oblavex.app.domain.bean.feed.OblavexResult;

public class NotificationData extends OblavexResult {

    @Expose
    @SerializedName(value = "data")
    private NotifData data;

    public NotifData getNotificationListDataResults() {
        return data;
    }

    @Override
    public String toString() {
        // The labels "Data" and "mOblavexData" are fixed text and do not match this class or field
        // name.
        return "Data{" +
                "mOblavexData=" + data +
                '}';
    }
}
