/*
 * Gson target for a thumbnail update reply; data is typed Object, so Gson fills it with generic
 * maps, lists, strings, numbers or booleans, whichever the JSON holds.
 */
package com.oblavex.app.domain.bean.addedit;

import com.google.gson.annotations.SerializedName;

public class UpdateThumbnailResponse {
    @SerializedName("data")
    public Object data;
    @SerializedName("code")
    public String code;
    @SerializedName("status")
    public String status;
}
