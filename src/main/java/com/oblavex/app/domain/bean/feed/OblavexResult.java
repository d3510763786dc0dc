package com.oblavex.app.domain.bean.feed;

import com.google.gson.annotations.SerializedName;
import com.oblavex.app.domain.bean.BaseResultBean;

/**
 * Reply of the feed searches: status, code and the feed page under "data".
 */
public class OblavexResult extends BaseResultBean {
    @SerializedName("data")
    public Data data;

    public String getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }
}
