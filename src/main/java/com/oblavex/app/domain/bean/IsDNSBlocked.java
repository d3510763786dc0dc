/*
 * Response model that adds a data object holding a list of blocked DNS strings to the inherited
 * status and code.
 */
package com.oblavex.app.domain.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class IsDNSBlocked extends BaseResultBean {

    @Expose
    @SerializedName("data")
    public Data data;

    public class Data{
        @SerializedName("blockedDnsList")
        public ArrayList<String> blockedDnsList;

    }

}
