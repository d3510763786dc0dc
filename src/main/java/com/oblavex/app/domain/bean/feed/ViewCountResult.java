package com.oblavex.app.domain.bean.feed;

import com.google.gson.annotations.SerializedName;
import com.oblavex.app.domain.bean.BaseResultBean;

public class ViewCountResult extends BaseResultBean
{
    @SerializedName("data")public Data data;

    /**
     * Payload of the view response. viewCount is an int, unlike OblavexData.viewCount.
     */
    public class Data{
        @SerializedName("viewCount")
        public int viewCount;
    }

}
