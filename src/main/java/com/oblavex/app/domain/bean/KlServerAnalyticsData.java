/*
 * Gson model for an analytics payload that nests an OblavexData object under klObject beside a UTM
 * key, event, type, template and otherData strings. The three utm fields carry Room's @Ignore, but
 * the class is not an entity, and Gson disregards that annotation. Those fields are serialized
 * under their own names, like the rest.
 */
package com.oblavex.app.domain.bean;

import android.arch.persistence.room.Ignore;

import com.google.gson.annotations.SerializedName;
import com.oblavex.app.domain.bean.feed.OblavexData;

public class KlServerAnalyticsData {

    @Ignore
    private String utm_campaign;

    @Ignore
    private String utm_medium;

    @Ignore
    private String utm_source;

    @SerializedName("utmKey")
    private String utmKey;

    /**
     * Serialized as a nested JSON object under "klObject" and read back through OblavexData's own
     * mapping.
     */
    @SerializedName("klObject")
    private OblavexData klObject;

    @SerializedName("otherData")
    private String otherData;

    /**
     * This getter comes before its field; Java allows members in any order.
     */
    public String getEvent() {
        return this.event;
    }

    @SerializedName("event")
    private String event;


    @SerializedName("type")
    private String type;

    public String getUtmKey() {
        return this.utmKey;
    }

    public OblavexData getKlObject() {
        return this.klObject;
    }

    public String getOtherData() {
        return this.otherData;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setKlObject(OblavexData klObject) {
        this.klObject = klObject;
    }

    public void setOtherData(String otherData) {
        this.otherData = otherData;
    }

    @SerializedName("template")
    private String template;

    public String getTemplate() {
        return this.template;
    }

    public String getType() {
        return this.type;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUtmKey(String utmKey) {
        this.utmKey = utmKey;
    }

    public String getUtm_campaign() {
        return this.utm_campaign;
    }

    public String getUtm_medium() {
        return this.utm_medium;
    }

    public String getUtm_source() {
        return this.utm_source;
    }

    public void setUtm_campaign(String utm_campaign) {
        this.utm_campaign = utm_campaign;
    }

    public void setUtm_medium(String utm_medium) {
        this.utm_medium = utm_medium;
    }

    public void setUtm_source(String utm_source) {
        this.utm_source = utm_source;
    }

}
