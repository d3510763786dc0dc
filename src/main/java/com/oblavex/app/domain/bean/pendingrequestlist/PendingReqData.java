/*
 * Holds the pending request entries from "pendingRequest", reusing NotificationList, together with
 * a count; toString shows only the list.
 */
package com.oblavex.app.domain.bean.pendingrequestlist;

import com.google.gson.annotations.SerializedName;
import com.oblavex.app.domain.bean.notificationslist.NotificationList;

import java.util.List;

public class PendingReqData {

    @SerializedName("pendingRequest")
    public List<NotificationList> pendingRequest = null;

    public Integer pendingcount = 0;

    @Override
    public String toString() {
        return "PendingReqData{" +
                "pendingRequestList=" + pendingRequest +
                '}';
    }
}
