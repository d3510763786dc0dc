/*
 * Gson model for an IP geolocation record, mapping snake_case JSON keys to public string fields.
 */
package com.oblavex.app.domain.bean;

import com.google.gson.annotations.SerializedName;

public class GeoIpInfo {
    @SerializedName("ip")
    public String ip;

    @SerializedName("country_code")
    public String country_code;

    @SerializedName("country_name")
    public String country_name;

    @SerializedName("region_code")
    public String region_code;

    @SerializedName("region_name")
    public String region_name;

    @SerializedName("city")
    public String city;

    @SerializedName("zip_code")
    public String zip_code;

    @SerializedName("time_zone")
    public String time_zone;

    /**
     * Coordinates are held as strings; Gson reads a JSON number into a String field as its text.
     */
    @SerializedName("latitude")
    public String latitude;

    @SerializedName("longitude")
    public String longitude;

    @SerializedName("metro_code")
    public String metro_code;

}
