/*
 * Gson model of a notification settings response: a status string and a data object. The data
 * object holds global email, app and push switches plus a list of per-item settings. Every field
 * is marked @Expose, so the mapping is the same whether or not Gson is built to skip fields
 * without it.
 */
package com.oblavex.app.domain.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationsSettings {

    @Expose
    @SerializedName("status")
    public String status;
    @Expose
    @SerializedName("data")
    public Data data;

    public class Data {

        @Expose
        @SerializedName("notificationsSettings")
        public List<NotificationsSetting> notificationsSettings = null;
        /**
         * A boolean absent from the JSON stays false, so a missing switch reads as off.
         */
        @Expose
        @SerializedName("globalEmail")
        public boolean globalEmail;
        @Expose
        @SerializedName("globalApp")
        public boolean globalApp;
        @Expose
        @SerializedName("globalPush")
        public boolean globalPush;

    }

    public class NotificationsSetting {

        @Expose
        @SerializedName("userApp")
        public boolean userApp;
        @Expose
        @SerializedName("email")
        public boolean email;
        @Expose
        @SerializedName("userEmail")
        public boolean userEmail;
        @Expose
        @SerializedName("app")
        public boolean app;
        @Expose
        @SerializedName("push")
        public boolean push;
        @Expose
        @SerializedName("title")
        public String title;
        @Expose
        @SerializedName("userPush")
        public boolean userPush;
        /**
         * An int that stays 0 when the key is absent.
         */
        @Expose
        @SerializedName("sequenceno")
        public int sequenceno;
        @Expose
        @SerializedName("id")
        public String id;
        @Expose
        @SerializedName("enable")
        public boolean enable;

    }

}
