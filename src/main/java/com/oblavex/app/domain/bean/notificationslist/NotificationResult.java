/*
 * Plain Gson target for a notification list response: a NotifData under "data" plus status and
 * code strings.
 */
package com.oblavex.app.domain.bean.notificationslist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationResult {

    @Expose
    @SerializedName(value = "data")
    public NotifData data;

    @Expose
    @SerializedName(value = "status")
    public String status;

    @Expose
    @SerializedName(value = "code")
    public String code;
}
