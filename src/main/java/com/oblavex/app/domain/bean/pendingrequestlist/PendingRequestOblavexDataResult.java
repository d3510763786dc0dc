package com.oblavex.app.domain.bean.pendingrequestlist;

import com.google.gson.annotations.SerializedName;
import com.oblavex.app.domain.bean.BaseResultBean;
import com.oblavex.app.domain.bean.feed.OblavexData;

import java.util.ArrayList;

public class PendingRequestOblavexDataResult  extends BaseResultBean {
    /**
     * List of OblavexData; null, not empty, when "data" is missing.
     */
    @SerializedName(value = "data")
    public ArrayList<OblavexData> data;
}
