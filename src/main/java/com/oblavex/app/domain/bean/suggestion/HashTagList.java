/*
 * Gson target for a hashtag suggestion response: a list of HashTag objects under "data" plus
 * status and code strings.
 */
package com.oblavex.app.domain.bean.suggestion;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HashTagList {

    @SerializedName("data")
    public List<HashTag> data = null;

    @SerializedName("status")
    public String status;

    @SerializedName("code")
    public String code;

    @Override
    public String toString() {
        // The list part prints each HashTag through its own toString, so data shows as plain tag
        // text such as [a, b].
        return "HashTagList{" +
                "data=" + data +
                ", status='" + status + '\'' +
                ", code='" + code + '\'' +
                '}';
    }

    public static class HashTag {

        @SerializedName("tag")
        public String tag;

        /**
         * Returns only the tag text, so a HashTag shows as its raw tag wherever it is turned into
         * a string.
         */
        @Override
        public String toString() {
            return tag;
        }
    }
}
