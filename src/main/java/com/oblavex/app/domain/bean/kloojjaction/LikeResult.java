/*
 * Gson maps a like response here: an inner Data object with the like count, plus status and code
 * strings, all printed together by toString.
 */
package com.oblavex.app.domain.bean.kloojjaction;

import com.google.gson.annotations.SerializedName;

public class LikeResult {

    @SerializedName(value = "data")
    public Data data;

    @SerializedName(value = "status")
    public String status;

    @SerializedName(value = "code")
    public String code;

    @Override
    public String toString() {
        return "LikeResult{" +
                "data=" + data +
                ", status='" + status + '\'' +
                ", code='" + code + '\'' +
                '}';
    }

    public class Data {
        /**
         * Primitive int, so a response without "likeCount" leaves it at 0 rather than null.
         */
        @SerializedName(value = "likeCount")
        public int likeCount;
    }
}
