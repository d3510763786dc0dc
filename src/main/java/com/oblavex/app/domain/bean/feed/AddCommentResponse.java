/*
 * Gson target for the reply to adding a comment, extending BaseResultBean with a static nested
 * Data. Data carries the stored comment with its author fields, the like and comment counts, and
 * both id and _id keys.
 */
package com.oblavex.app.domain.bean.feed;

import com.google.gson.annotations.SerializedName;
import com.oblavex.app.domain.bean.BaseResultBean;

import java.util.List;

public class AddCommentResponse extends BaseResultBean {
    @SerializedName("data")
    public Data data;

    public static class Data {
        @SerializedName("likeCount")
        public int likeCount;
        @SerializedName("comment")
        public String comment;
        @SerializedName("oblavexId")
        public String oblavexId;
        @SerializedName("event")
        public String event;
        @SerializedName("isLike")
        public boolean isLike;
        @SerializedName("type")
        public String type;
        @SerializedName("_id")
        public String _id;
        @SerializedName("uUsername")
        public String uUsername;
        @SerializedName("commentCount")
        public int commentCount;
        @SerializedName("userPhotoUrl")
        public String userPhotoUrl;
        @SerializedName("userFullName")
        public String userFullName;
        /**
         * tagpath is a list of Object, so Gson fills it with generic maps, strings or numbers
         * depending on the JSON.
         */
        @SerializedName("tagpath")
        public List<Object> tagpath = null;
        @SerializedName("id")
        public String id;
        @SerializedName("userId")
        public String userId;
        /**
         * onDt is an int here, while CommentInfo in CommentList parses the same key as a long; a
         * value above 2147483647 fits only the latter.
         */
        @SerializedName("onDt")
        public int onDt;
    }
}
