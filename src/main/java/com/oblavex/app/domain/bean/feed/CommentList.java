/*
 * Parses a page of comments with Gson: Data holds a totalCount and the list of CommentInfo
 * entries. CommentInfo also implements Parcelable, so single comments can be passed between
 * Android components. Its Parcel constructor and writeToParcel must keep the same field order.
 * equals and hashCode treat two comments as the same when both id and _id match.
 */
package com.oblavex.app.domain.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.oblavex.app.domain.bean.BaseResultBean;

import java.util.List;

public class CommentList extends BaseResultBean {
    @SerializedName("data")
    public Data data;

    public static class Data {
        @SerializedName("totalCount")
        public int totalCount;
        @SerializedName("commentList")
        public List<CommentInfo> commentList = null;
    }


    public static class CommentInfo implements Parcelable {
        /**
         * Android looks up this static CREATOR to rebuild CommentInfo objects and arrays from a
         * Parcel; newArray only allocates, leaving every slot null.
         */
        public static final Creator<CommentInfo> CREATOR = new Creator<CommentInfo>() {
            @Override
            public CommentInfo createFromParcel(Parcel in) {
                return new CommentInfo(in);
            }

            @Override
            public CommentInfo[] newArray(int size) {
                return new CommentInfo[size];
            }
        };
        @SerializedName("likeCount")
        public int likeCount;
        @SerializedName("userPhotoUrl")
        public String userPhotoUrl;
        @SerializedName("commentsHtml")
        public String commentsHtml;
        @SerializedName("oblavexId")
        public String oblavexId;
        @SerializedName("isLike")
        public boolean isLike;
        @SerializedName("uUsername")
        public String uUsername;
        @SerializedName("comment")
        public String comment;
        @SerializedName("id")
        public String id;
        @SerializedName("_id")
        public String _id;
        @SerializedName("userFullName")
        public String userFullName;
        @SerializedName("userId")
        public String userId;
        @SerializedName("onDt")
        public long onDt;

        public CommentInfo() {
        }

        /**
         * Reads in exactly the order writeToParcel writes: likeCount, oblavexId, id, _id, userId,
         * comment, commentsHtml, onDt, isLike, userPhotoUrl, userFullName, uUsername. Changing one
         * side alone shifts every later read.
         */
        protected CommentInfo(Parcel in) {
            likeCount = in.readInt();
            oblavexId = in.readString();
            id = in.readString();
            _id = in.readString();
            userId = in.readString();
            comment = in.readString();
            commentsHtml = in.readString();
            onDt = in.readLong();
            // isLike travels as a byte, and any non-zero byte reads back as true.
            isLike = in.readByte() != 0;
            userPhotoUrl = in.readString();
            userFullName = in.readString();
            uUsername = in.readString();
        }

        @Override
        public int describeContents() {
            // Returns 0 because no field holds a file descriptor.
            return 0;
        }

        /**
         * Equality uses only id and _id, ignoring text, counts and user fields. this.id and
         * this._id must be non-null, or the call throws NullPointerException; a null id or _id on
         * the other object just gives false.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            CommentInfo that = (CommentInfo) o;
            return id.equals(that.id) && _id.equals(that._id);
        }

        @Override
        public int hashCode() {
            int result = id.hashCode();
            result = 31 * result + _id.hashCode();
            return result;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(likeCount);
            dest.writeString(oblavexId);
            dest.writeString(id);
            dest.writeString(_id);
            dest.writeString(userId);
            dest.writeString(comment);
            dest.writeString(commentsHtml);
            dest.writeLong(onDt);
            // Writes isLike as 1 or 0, matching the non-zero test on the read side.
            dest.writeByte((byte) (isLike ? 1 : 0));
            dest.writeString(userPhotoUrl);
            dest.writeString(userFullName);
            dest.writeString(uUsername);
        }
    }
}
