/*
 * BaseResultBean response that returns the follower and following counts under "data".
 */
package com.oblavex.app.domain.bean.sharedUserList;

import com.google.gson.annotations.SerializedName;
import com.oblavex.app.domain.bean.BaseResultBean;

public class FollowActionResponse extends BaseResultBean {

    @SerializedName("data")
    public Data data;

    public static class Data {

        /**
         * Both counts are primitive ints, so any count missing from "data" reads as 0.
         */
        @SerializedName("followerCount")
        public int followerCount;

        @SerializedName("followingCount")
        public int followingCount;

    }
}
