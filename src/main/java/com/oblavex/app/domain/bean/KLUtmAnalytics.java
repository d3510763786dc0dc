/*
 * Serializable Gson bean carrying the campaign, medium and source UTM values, plus the refurl key.
 */
package com.oblavex.app.domain.bean;

import android.arch.persistence.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class KLUtmAnalytics implements Serializable {

    @SerializedName("utm_campaign")
    @PrimaryKey
    private String utm_campaign;
    @SerializedName("utm_medium")
    private String utm_medium;
    @SerializedName("utm_source")
    private String utm_source;
    @SerializedName("refurl")
    private String refurl;

    public String getUtm_campaign() {
        return utm_campaign;
    }

    public void setUtm_campaign(String utm_campaign) {
        this.utm_campaign = utm_campaign;
    }

    public String getUtm_medium() {
        return utm_medium;
    }

    public void setUtm_medium(String utm_medium) {
        this.utm_medium = utm_medium;
    }

    public String getUtm_source() {
        return utm_source;
    }

    public void setUtm_source(String utm_source) {
        this.utm_source = utm_source;
    }

    public String getRefurl() {
        return refurl;
    }

    public void setRefurl(String refurl) {
        this.refurl = refurl;
    }

}
