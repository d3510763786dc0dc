/*
 * Gson model for one social link definition: display fields, validation and error text, link
 * details and import flags. getHashMap flattens it into an ordered map for callers that want keyed
 * access instead of the fields.
 */
package com.oblavex.app.domain.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.List;

public class SocialLinksResult {

    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("icon")
    public String icon;
    @Expose
    @SerializedName("multiple")
    public int multiple;
    @Expose
    @SerializedName("validate")
    public String validate;
    @Expose
    @SerializedName("serial")
    public int serial;
    @Expose
    @SerializedName("importVideos")
    public boolean importVideos;
    /**
     * Declared as List<Object>, so Gson fills it with generic values: maps for JSON objects,
     * Double for numbers and String for text.
     */
    @Expose
    @SerializedName("importVisibleBadge")
    public List<Object> importVisibleBadge = null;
    @Expose
    @SerializedName("error")
    public String error;
    @Expose
    @SerializedName("link")
    public String link;
    @Expose
    @SerializedName("param")
    public String param;
    @Expose
    @SerializedName("isErrorMsgVisible")
    public boolean isErrorMsgVisible;


    /**
     * Puts ten of the eleven fields, leaving out importVisibleBadge, into a LinkedHashMap.
     * Iteration then follows put order, from name first to isErrorMsgVisible last. Primitive
     * fields are boxed, for example serial 3 becomes Integer 3. Null strings go in as null values,
     * not as missing keys.
     */
    public LinkedHashMap<String, Object> getHashMap() {

        LinkedHashMap<String, Object> stringObjectLinkedHashMap = new LinkedHashMap<>();


        stringObjectLinkedHashMap.put("name", name);
        stringObjectLinkedHashMap.put("icon", icon);
        stringObjectLinkedHashMap.put("multiple", multiple);
        stringObjectLinkedHashMap.put("validate", validate);
        stringObjectLinkedHashMap.put("serial", serial);
        stringObjectLinkedHashMap.put("importVideos", importVideos);
        stringObjectLinkedHashMap.put("error", error);
        stringObjectLinkedHashMap.put("link", link);
        stringObjectLinkedHashMap.put("param", param);
        stringObjectLinkedHashMap.put("isErrorMsgVisible", isErrorMsgVisible);


        return stringObjectLinkedHashMap;


    }

}
