/*
 * Reads a user list response nested as data.result.uList, so a caller reaches the users through
 * three levels, and any level may be null if its key is missing. SharedUser is both a Gson target
 * and Parcelable, and its constructor and writeToParcel must read and write the same fields in the
 * same order. MentionUserList builds mention entries from SharedUser objects.
 */
package com.oblavex.app.domain.bean.sharedUserList;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SharedUserListResult {

    @SerializedName(value = "data")
    public Data data;

    @SerializedName(value = "status")
    public String status;

    @SerializedName(value = "code")
    public String code;

    /**
     * Only a wrapper, so the list sits one level deeper under "result".
     */
    public static class Data {
        @SerializedName(value = "result")
        public UserListResult result;
    }

    public static class UserListResult {
        @SerializedName(value = "uList")
        public ArrayList<SharedUser> uList;
    }

    public static class SharedUser implements Parcelable {


        @SerializedName(value = "_id")
        public String _id;

        @SerializedName(value = "name")
        public String name;

        @SerializedName(value = "email")
        public String email;

        @SerializedName(value = "photoUrl")
        public String photoUrl;

        @SerializedName(value = "username")
        public String username;

        /**
         * Boxed Boolean, so it is null when the response has no "isFollowing" key.
         */
        @SerializedName(value = "isFollowing")
        public Boolean isFollowing;

        @SerializedName(value = "status")
        public String status;

        /**
         * Neither the constructor nor writeToParcel handles this field, so a SharedUser rebuilt
         * from a parcel has it false.
         */
        @SerializedName(value = "isNeedToHideFollowButton")
        public boolean isNeedToHideFollowButton = false;

        /**
         * Reads in writeToParcel order, _id through status, with isFollowing as one byte between
         * username and status.
         */
        public SharedUser(Parcel in) {
            _id = in.readString();
            name = in.readString();
            email = in.readString();
            photoUrl = in.readString();
            username = in.readString();
            // Any non-zero byte reads back as true; a null isFollowing was written as 0, so after
            // a parcel round trip it is false, never null.
            isFollowing = in.readByte() != 0;
            status = in.readString();
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            // The label reads "NotificationList" even though this is a SharedUser, and some quotes
            // open without closing.
            return "NotificationList{" +
                    "_id='" + _id +
                    ", name='" + name +
                    ", email=" + email +
                    ", photoUrl=" + photoUrl +
                    ", username=" + username +
                    ", isFollowing='" + isFollowing +
                    ", status=" + status +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(_id);
            dest.writeString(name);
            dest.writeString(email);
            dest.writeString(photoUrl);
            dest.writeString(username);
            // Boolean.TRUE.equals maps both null and false to 0, so no null unboxing occurs here.
            dest.writeByte((byte) (Boolean.TRUE.equals(isFollowing) ? 1 : 0));
            dest.writeString(status);
        }

        /**
         * Android looks up this static CREATOR by reflection to rebuild SharedUser objects from a
         * parcel.
         */
        public static final Creator<SharedUser> CREATOR = new Creator<SharedUser>() {
            @Override
            public SharedUser createFromParcel(Parcel in) {
                return new SharedUser(in);
            }

            @Override
            public SharedUser[] newArray(int size) {
                return new SharedUser[size];
            }
        };
    }
}
