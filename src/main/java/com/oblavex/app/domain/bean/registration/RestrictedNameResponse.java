/*
 * BaseResultBean response whose "data" is a boolean; it reads as false when the key is absent.
 */
package com.oblavex.app.domain.bean.registration;

import com.google.gson.annotations.SerializedName;
import com.oblavex.app.domain.bean.BaseResultBean;

public class RestrictedNameResponse extends BaseResultBean {

    @SerializedName(value = "data")
    public boolean data;
}
