/*
 * Request body for a group query, serialized with Gson: a list of Filter pairs, int paging values
 * limit and offset, search text and type, and user, device and session identifiers. With Gson's
 * default settings, null fields are left out of the output, while ints and booleans are always
 * written, as 0 or false when unset. sessionId is typed Object, so Gson writes it according to the
 * runtime type of whatever value is assigned.
 */
package com.oblavex.app.domain.bean.feed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class KlGroupRequest {
    @SerializedName("filter")
    public List<Filter> filter = null;
    @SerializedName("limit")
    public int limit;
    @SerializedName("creatorId")
    public String creatorId;
    @SerializedName("processTags")
    public boolean processTags;
    /**
     * The JSON key is isfistlevelTags exactly as written here, so the receiving side must use the
     * same spelling.
     */
    @SerializedName("isfistlevelTags")
    public boolean isfistlevelTags;
    @SerializedName("offset")
    public int offset;
    @SerializedName("searchText")
    public String searchText;
    @SerializedName("userId")
    public String userId;
    @SerializedName("deviceId")
    public String deviceId;
    @SerializedName("isEmbedOblavex")
    public boolean isEmbedOblavex;
    @SerializedName("sessionId")
    public Object sessionId;
    @SerializedName("VUID")
    public String VUID;
    @SerializedName("searchType")
    public String searchType;
    @SerializedName("searchlocation")
    public String searchlocation;

    /**
     * One fieldName and fieldValue pair; both are strings, and a null one is omitted under default
     * Gson settings.
     */
    public static class Filter {

        @SerializedName("fieldName")
        public String fieldName;
        @SerializedName("fieldValue")
        public String fieldValue;

    }
}
