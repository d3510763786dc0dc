/*
 * Gson model for the status and code strings that response beans share by extending it.
 */
package com.oblavex.app.domain.bean;

import com.google.gson.annotations.SerializedName;

public class BaseResultBean {
    @SerializedName("status")
    public String status;

    @SerializedName("code")
    public String code;
}
