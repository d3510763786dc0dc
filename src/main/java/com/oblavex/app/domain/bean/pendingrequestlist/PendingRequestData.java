/*
 * Extends OblavexResult and adds a private "data" object that Gson maps to PendingReqData, list
 * and count together; getPendingRequestListDataResults returns it, or null if "data" was missing.
 */
package com.oblavex.app.domain.bean.pendingrequestlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.oblavex.app.domain.bean.feed.OblavexResult;

public class PendingRequestData extends OblavexResult{

    @Expose
    @SerializedName(value = "data")
    private PendingReqData data;

    public PendingReqData getPendingRequestListDataResults() {
        return data;
    }

    @Override
    public String toString() {
        // Uses the same fixed "Data" and "mOblavexData" labels as NotificationData.
        return "Data{" +
                "mOblavexData=" + data +
                '}';
    }
}
