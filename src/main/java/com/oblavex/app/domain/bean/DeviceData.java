/*
 * Holds device, screen and location values as Gson-mapped strings, filled either from a JSONObject
 * in the constructor or through setters. Getters for screen size, os, osVersion and mobile ignore
 * stored values: each overwrites its field with a live reading and returns that. Gson reads
 * fields, not getters, so serialized JSON carries those live values only if the getter ran first.
 */
package com.oblavex.app.domain.bean;

import android.content.res.Resources;
import android.os.Build;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class DeviceData {

    @SerializedName("srnHeight")
    private String srnHeight;

    @SerializedName("srnWidth")
    private String srnWidth;

    @SerializedName("os")
    private String os;

    @SerializedName("osVersion")
    private String osVersion;

    @SerializedName("lat")
    private String lat;

    @SerializedName("log")
    private String log;

    @SerializedName("zip")
    private String zip;

    @SerializedName("tzone")
    private String tzone;

    @SerializedName("city")
    private String city;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("rcode")
    private String rcode;

    @SerializedName("ccode")
    private String ccode;

    @SerializedName("rname")
    private String rname;

    @SerializedName("cname")
    private String cname;

    /**
     * Not read by the JSONObject constructor; set only through setIp or Gson.
     */
    @SerializedName("ip")
    private String ip;


    /**
     * Not read by the JSONObject constructor; set only through setSessionId or Gson.
     */
    @SerializedName("sessionId")
    private String sessionId;


    /**
     * No-argument constructor, so Gson or callers can build an empty instance and fill it field by
     * field.
     */
    public DeviceData() {
    }




    /**
     * Copies keys one at a time, in this order. JSONObject.get throws JSONException on a missing
     * key, and the catch swallows it, so copying stops at the first absent key. For example, with
     * no "city" key, rcode, rname, ccode and cname stay null while earlier fields keep their
     * values. A null jsonObject throws at once and leaves every field null. The constructor never
     * reads mobile, ip or sessionId.
     */
    public DeviceData(JSONObject jsonObject) {
        try {
            setSrnHeight(jsonObject.get("srnHeight").toString());
            setSrnWidth(jsonObject.get("srnWidth").toString());
            setOs(jsonObject.get("os").toString());
            setOsVersion(jsonObject.get("osVersion").toString());
            setLat(jsonObject.get("lat").toString());
            setLog(jsonObject.get("log").toString());
            setZip(jsonObject.get("zip").toString());
            setTzone(jsonObject.get("tzone").toString());
            setCity(jsonObject.get("city").toString());
            setRcode(jsonObject.get("rcode").toString());
            setRname(jsonObject.get("rname").toString());
            setCcode(jsonObject.get("ccode").toString());
            setLog(jsonObject.get("log").toString());
            setCname(jsonObject.get("cname").toString());
        }catch (Exception e){

        }


    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getCcode() {
        return ccode;
    }

    public void setCcode(String ccode) {
        this.ccode = ccode;
    }

    public String getRname() {
        return rname;
    }

    public void setRname(String rname) {
        this.rname = rname;
    }

    public String getSrnHeight() {
        // Resources.getSystem() gives system-wide display metrics without an app Context; the
        // pixel height replaces any value set earlier.
        srnHeight= String.valueOf(Resources.getSystem().getDisplayMetrics().heightPixels);
        return srnHeight;
    }

    public void setSrnHeight(String srnHeight) {
        this.srnHeight = srnHeight;
    }

    public String getSrnWidth() {
        // Like getSrnHeight, replaces the stored value with the current system pixel width.
        srnWidth=String.valueOf(Resources.getSystem().getDisplayMetrics().widthPixels);
        return srnWidth;
    }

    public void setSrnWidth(String srnWidth) {
        this.srnWidth = srnWidth;
    }

    public String getOs() {
        // Stores the API level as text, for example "28", not the value from setOs or the
        // constructor.
        os=String.valueOf(android.os.Build.VERSION.SDK_INT);
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOsVersion() {



        // Stores the device model name from Build.MODEL, replacing any value set earlier.
        osVersion=android.os.Build.MODEL;
        return osVersion;

    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getTzone() {
        return tzone;
    }

    public void setTzone(String tzone) {
        this.tzone = tzone;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getMobile() {


        // Always stores and returns "true", whatever setMobile stored.
        mobile="true";
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getRcode() {
        return rcode;
    }

    public void setRcode(String rcode) {
        this.rcode = rcode;
    }




    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }


}
