/*
 * Holds one entry of a Facebook video's format list, mapping embed_html to embedHtml. height and
 * width are ints and default to 0 when absent. toString prints all five fields, and FBVideoInfo's
 * toString uses it for each element of its format list.
 */
package com.oblavex.app.domain.bean.fb;

import com.google.gson.annotations.SerializedName;

public class FBVideoFormatInfo {

    @SerializedName("embed_html")
    public String embedHtml;
    @SerializedName("filter")
    public String filter;
    @SerializedName("height")
    public int height;
    @SerializedName("picture")
    public String picture;
    @SerializedName("width")
    public int width;

    @Override
    public String toString() {
        return "FBVideoFormatInfo{" +
                "embedHtml='" + embedHtml + '\'' +
                ", filter='" + filter + '\'' +
                ", height=" + height +
                ", picture='" + picture + '\'' +
                ", width=" + width +
                '}';
    }
}
