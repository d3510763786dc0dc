/*
 * BaseResultBean response whose "data" is a single string; it stays null if absent.
 */
package com.oblavex.app.domain.bean.registration;

import com.google.gson.annotations.SerializedName;
import com.oblavex.app.domain.bean.BaseResultBean;

public class UpdateUserProfile extends BaseResultBean {

    @SerializedName(value = "data")
    public String data;

}
