/*
 * Gson target for a content lookup reply: an int code, a status string and a nested Data carrying
 * url, videoSrc, origin, videoId and extractedFrom, plus a showError flag and an int errorCode.
 * Absent numeric and boolean keys stay 0 and false.
 */
package com.oblavex.app.domain.bean.fb;

import com.google.gson.annotations.SerializedName;

public class OblavexContentData {
  
    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public Data data;
    @SerializedName("status")
    public String status;
    
    
    public class Data {
        @SerializedName("url")
        public String url;
        @SerializedName("videoSrc")
        public String videoSrc;
        @SerializedName("showError")
        public boolean showError;
        @SerializedName("origin")
        public String origin;
        @SerializedName("videoId")
        public String videoId;
        @SerializedName("errorCode")
        public int errorCode;
        @SerializedName("extractedFrom")
        public String extractedFrom;

    }

}
