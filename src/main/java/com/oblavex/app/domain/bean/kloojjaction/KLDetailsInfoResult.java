package com.oblavex.app.domain.bean.kloojjaction;

import com.google.gson.annotations.SerializedName;
import com.oblavex.app.domain.bean.feed.OblavexData;

/**
 * Envelope around one OblavexData; absent keys leave fields null.
 */
public class KLDetailsInfoResult {

    @SerializedName(value = "data")
    public OblavexData data;

    @SerializedName(value = "status")
    public String status;

    @SerializedName(value = "code")
    public String code;
}
