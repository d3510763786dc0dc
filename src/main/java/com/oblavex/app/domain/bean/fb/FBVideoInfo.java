/*
 * Parses a Facebook video object with Gson. Several fields use Java names that differ from their
 * keys: created_time goes to publishedDate, content_category to category, and from to the nested
 * Owner. The format key holds a list of FBVideoFormatInfo entries.
 */
package com.oblavex.app.domain.bean.fb;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FBVideoInfo {
    @SerializedName("permalink_url")
    public String permalinkUrl;

    @SerializedName("created_time")
    public String publishedDate;

    @SerializedName("description")
    public String description;

    @SerializedName("content_category")
    public String category;

    @SerializedName("source")
    public String source;

    /**
     * length is a boxed Float, so an absent key leaves it null rather than 0, and unboxing it
     * without a check throws NullPointerException.
     */
    @SerializedName("length")
    public Float length;

    @SerializedName("format")
    public List<FBVideoFormatInfo> format = null;

    @SerializedName("id")
    public String id;

    @SerializedName("from")
    public Owner owner;

    @SerializedName("title")
    public String title;

    @Override
    public String toString() {
        // Prints only six fields; publishedDate, category, owner and title are not included. The
        // format list prints each element through FBVideoFormatInfo.toString.
        return "FBVideoInfo{" +
                "permalinkUrl='" + permalinkUrl + '\'' +
                ", description='" + description + '\'' +
                ", source='" + source + '\'' +
                ", length=" + length +
                ", format=" + format +
                ", id='" + id + '\'' +
                '}';
    }

    public class Owner {

        @SerializedName("id")
        public String id;
        @SerializedName("name")
        public String name;
    }
}
