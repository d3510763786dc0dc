/*
 * BaseResultBean response with a boolean "data"; a missing key reads as false.
 */
package com.oblavex.app.domain.bean.registration;

import com.google.gson.annotations.SerializedName;
import com.oblavex.app.domain.bean.BaseResultBean;

public class UserNameAvailable extends BaseResultBean {

    @SerializedName(value = "data")
    public boolean data;

}
