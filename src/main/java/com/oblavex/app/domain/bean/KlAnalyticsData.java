package com.oblavex.app.domain.bean;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Entity
public class KlAnalyticsData implements Serializable {

    /**
     * Boxed Integer, so Room treats null as unset on insert and generates the key; an instance
     * built without setAutoId is inserted with a fresh id.
     */
    @PrimaryKey(autoGenerate = true)
    @SerializedName("autoId")
    private Integer autoId;

    @Ignore
    private String utm_campaign;

    @Ignore
    private String utm_medium;

    @Ignore
    private String utm_source;

    @SerializedName("as")
    private String as;

    @SerializedName("sId")
    private String sId;

    @SerializedName("ts")
    private String ts;

    @SerializedName("klKey")
    private String klKey;


    @SerializedName("id")
    private String id;

    @SerializedName("act")
    private String act;

    @SerializedName("uId")
    private String uId;

    @SerializedName("aId")
    private String aId;


    @SerializedName("type")
    private String type;


    @SerializedName("event")
    private String event;


    @SerializedName("pId")
    private String pId;


    @SerializedName("kId")
    private String kId;


    @SerializedName("otherData")
    private String otherData;

    @SerializedName("template")
    private String template;

    /**
     * Room reaches the private fields through these accessors, matched by name, for example aId
     * with getAId and setAId. If a field is renamed without its accessors, Room can no longer find
     * a getter or setter for it.
     */
    public String getAId() {
        return this.aId;
    }
    public Integer getAutoId() {
        return this.autoId;
    }
    public String getAct() {
        return this.act;
    }

    public String getAs() {
        return this.as;
    }

    public String getEvent() {
        return this.event;
    }

    public String getId() {
        return this.id;
    }

    public String getKId() {
        return this.kId;
    }

    public String getKlKey() {
        return this.klKey;
    }

    public String getOtherData() {
        return this.otherData;
    }

    public String getPId() {
        return this.pId;
    }

    public String getSId() {
        return this.sId;
    }

    public String getTemplate() {
        return this.template;
    }

    public String getTs() {
        return this.ts;
    }

    public String getType() {
        return this.type;
    }

    public String getUId() {
        return this.uId;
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

    /**
     * The setters pair with the getters above so Room can write each column back when it reads a
     * row.
     */
    public void setAId(String aId) {
        this.aId = aId;
    }

    public void setAutoId(Integer autoId) {
        this.autoId = autoId;
    }

    public void setAct(String act) {
        this.act = act;
    }

    public void setAs(String as) {
        this.as = as;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKId(String kId) {
        this.kId = kId;
    }

    public void setKlKey(String klKey) {
        this.klKey = klKey;
    }

    public void setOtherData(String otherData) {
        this.otherData = otherData;
    }

    public void setPId(String pId) {
        this.pId = pId;
    }

    public void setSId(String sId) {
        this.sId = sId;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUId(String uId) {
        this.uId = uId;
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
