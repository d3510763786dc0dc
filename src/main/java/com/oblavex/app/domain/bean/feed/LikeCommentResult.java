package com.oblavex.app.domain.bean.feed;

import com.google.gson.annotations.SerializedName;
import com.oblavex.app.domain.bean.BaseResultBean;

public class LikeCommentResult extends BaseResultBean
{
    /**
     * Payload of the like response. Both counts are ints, unlike the String likeCount on
     * OblavexData.
     */
    @SerializedName("data")
    public Data data;

    public static class Data
    {
        @SerializedName("likeCount")
        public int likeCount;

        @SerializedName("likeCountByUser")
        public int likeCountByUser;
    }

}
