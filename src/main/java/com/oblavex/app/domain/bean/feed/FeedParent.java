/*
 * Carries a parent oblavex summary, used as parentOblavex by the add and edit request classes, and
 * passes it between Android components as a Parcelable. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them, so any added field must go at the same place in
 * both. With no toString override, printing it shows the default class name and hash.
 */
package com.oblavex.app.domain.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Summary of a parent oblavex. It has no Gson annotations, so any JSON keys equal the field names.
 */
public class FeedParent implements Parcelable {
    /**
     * Android uses this static CREATOR to rebuild FeedParent objects and arrays; newArray leaves
     * every slot null.
     */
    public static final Creator<FeedParent> CREATOR = new Creator<FeedParent>() {
        @Override
        public FeedParent createFromParcel(Parcel in) {
            return new FeedParent(in);
        }

        @Override
        public FeedParent[] newArray(int size) {
            return new FeedParent[size];
        }
    };
    public String _id;
    public String userPhotoUrl;
    public String userFullName;
    public String comments;
    public String commentsHtml;
    public String uUsername;
    public boolean acl;
    public String userId;
    public String oblavexUrl;


    public FeedParent() {
    }

    /**
     * Read order mirrors writeToParcel: _id, userPhotoUrl, userFullName, comments, commentsHtml,
     * uUsername, acl, userId, oblavexUrl.
     */
    protected FeedParent(Parcel in) {
        _id = in.readString();
        userPhotoUrl = in.readString();
        userFullName = in.readString();
        comments = in.readString();
        commentsHtml = in.readString();
        uUsername = in.readString();
        // acl is stored as a byte, and any non-zero byte reads back as true.
        acl = in.readByte() != 0;
        userId = in.readString();
        oblavexUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null strings are written as null and read back as null by readString, so unset fields
     * survive the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(userPhotoUrl);
        dest.writeString(userFullName);
        dest.writeString(comments);
        dest.writeString(commentsHtml);
        dest.writeString(uUsername);
        dest.writeByte((byte) (acl ? 1 : 0));
        dest.writeString(userId);
        dest.writeString(oblavexUrl);
    }
}
