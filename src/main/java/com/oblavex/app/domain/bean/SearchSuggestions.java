/*
 * Read-only Gson model of a suggestion response with data, status and code strings. It has no
 * setters, so only deserialization fills it.
 */
package com.oblavex.app.domain.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SearchSuggestions {
    @Expose
    @SerializedName("data")
    private String data;
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("code")
    private String code;

    public String getData() {
        return data;
    }

    public String getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    /**
     * Quotes each value, so a null prints as 'null', for example SearchSuggestions{data='abc',
     * status='null', code='200'}.
     */
    @Override
    public String toString() {
        return "SearchSuggestions{" +
                "data='" + data + '\'' +
                ", status='" + status + '\'' +
                ", code='" + code + '\'' +
                '}';
    }
}
