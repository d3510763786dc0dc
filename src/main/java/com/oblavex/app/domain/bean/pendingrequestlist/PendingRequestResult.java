/*
 * Plain Gson target for a pending request response: a PendingReqData under "data" plus status and
 * code strings.
 */
package com.oblavex.app.domain.bean.pendingrequestlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PendingRequestResult {

    @Expose
    @SerializedName(value = "data")
    public PendingReqData data;

    @Expose
    @SerializedName(value = "status")
    public String status;

    @Expose
    @SerializedName(value = "code")
    public String code;
}
