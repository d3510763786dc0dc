/*
 * Gson target for the reply to an add or edit call: a code and status string, with the resulting
 * record parsed as an OblavexData.
 */
package com.oblavex.app.domain.bean.addedit;

import com.google.gson.annotations.SerializedName;
import com.oblavex.app.domain.bean.feed.OblavexData;

public class AddEditResponse {
    @SerializedName("data")
    public OblavexData data;
    @SerializedName("code")
    public String code;
    @SerializedName("status")
    public String status;

}
