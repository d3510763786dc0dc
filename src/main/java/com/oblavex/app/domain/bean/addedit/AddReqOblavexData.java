/*
 * Holds one oblavex record for an add request, with each annotated field bound to its JSON key
 * through Gson's SerializedName. The class has only the implicit no-argument constructor, so Gson
 * leaves absent keys at Java defaults: 0 or false for primitives, null for strings and objects.
 * The record links to a parent summary through a nested FeedParent. toString prints every
 * annotated field, which helps when inspecting a request before or after serialization.
 */
package com.oblavex.app.domain.bean.addedit;

import com.google.gson.annotations.SerializedName;
import com.oblavex.app.domain.bean.feed.FeedParent;

public class AddReqOblavexData {
    @SerializedName("_id")
    public String _id;
    @SerializedName("type")
    public String type;
    @SerializedName("VUID")
    public String VUID;
    /**
     * A missing acl key leaves this false, the Java default, rather than raising an error.
     */
    @SerializedName("acl")
    public boolean acl;
    @SerializedName("comments")
    public String comments;
    @SerializedName("commentsHtml")
    public String commentsHtml;
    @SerializedName("desc")
    public String desc;
    @SerializedName("duration")
    public int duration;
    @SerializedName("endtime")
    public int endtime;
    @SerializedName("origin")
    public String origin;
    @SerializedName("sourceurl")
    public String sourceurl;
    @SerializedName("starttime")
    public int starttime;
    @SerializedName("thumbnail")
    public String thumbnail;
    /**
     * timestamp is a long, while starttime, endtime, duration and oblavexTime are ints. A number
     * above 2147483647 parses only into timestamp.
     */
    @SerializedName("timestamp")
    public long timestamp;
    @SerializedName("title")
    public String title;
    @SerializedName("contentStatus")
    public int contentStatus;
    @SerializedName("deviceId")
    public String deviceId;
    @SerializedName("oblavexTime")
    public int oblavexTime;
    /**
     * The JSON keys display_starttime and display_endtime use snake case, while both Java fields
     * use camel case; renaming a field is safe, but changing the annotation value changes the wire
     * key.
     */
    @SerializedName("display_starttime")
    public String displayStarttime;
    @SerializedName("display_endtime")
    public String displayEndtime;
    @SerializedName("tHeight")
    public int tHeight;
    @SerializedName("tWidth")
    public int tWidth;
    @SerializedName("kmode")
    public String kmode;
    @SerializedName("socialTag")
    public String socialTag;
    /**
     * Parsed into a nested FeedParent; an absent key leaves it null and toString prints null,
     * otherwise toString prints FeedParent's inherited Object.toString, the class name and a hash,
     * because FeedParent has no toString of its own.
     */
    @SerializedName("parentOblavex")
    public FeedParent parentOblavex;
    /**
     * This field has no SerializedName, so Gson reads and writes it under the key oblavexUrl,
     * exactly the field name.
     */
    public String oblavexUrl;

    @Override
    public String toString() {
        // The label printed is AddEditReqOblavexData. Fields appear in declaration order, and null
        // strings print as 'null'.
        return "AddEditReqOblavexData{" +
                "_id='" + _id + '\'' +
                ", type='" + type + '\'' +
                ", VUID='" + VUID + '\'' +
                ", acl=" + acl +
                ", comments='" + comments + '\'' +
                ", commentsHtml='" + commentsHtml + '\'' +
                ", desc='" + desc + '\'' +
                ", duration=" + duration +
                ", endtime=" + endtime +
                ", origin='" + origin + '\'' +
                ", sourceurl='" + sourceurl + '\'' +
                ", starttime=" + starttime +
                ", thumbnail='" + thumbnail + '\'' +
                ", timestamp=" + timestamp +
                ", title='" + title + '\'' +
                ", contentStatus=" + contentStatus +
                ", deviceId='" + deviceId + '\'' +
                ", oblavexTime=" + oblavexTime +
                ", displayStarttime='" + displayStarttime + '\'' +
                ", displayEndtime='" + displayEndtime + '\'' +
                ", tHeight=" + tHeight +
                ", tWidth=" + tWidth +
                ", kmode='" + kmode + '\'' +
                ", socialTag='" + socialTag + '\'' +
                ", parentOblavex=" + parentOblavex +
                '}';
    }
}
