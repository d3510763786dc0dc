/*
 * Parses a Facebook Graph user profile with Gson and turns it into a flat account map for the
 * app's own calls. accessToken, socialType and thumbnail are marked Expose with deserialize false,
 * so a Gson built to honour Expose never fills them from JSON; the caller sets accessToken, and
 * getAccountData sets the other two. The nested Picture and Data classes carry the profile image,
 * whose url becomes the thumbnail.
 */
package com.oblavex.app.domain.bean.fb;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class FBUserInfo {

    @Expose
    @SerializedName("email")
    public String email;
    @Expose
    @SerializedName("gender")
    public String gender;
    @Expose
    @SerializedName("name")
    public String name;
    @SerializedName("link")
    public String link;
    @SerializedName("picture")
    public Picture picture;
    @SerializedName("first_name")
    public String first_name;
    @SerializedName("timezone")
    public String timezone;
    @SerializedName("verified")
    public String verified;
    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("birthday")
    public String birthday;
    @Expose(deserialize = false)
    public String accessToken;
    @Expose(deserialize = false)
    public String socialType;
    @Expose(deserialize = false)
    public String thumbnail;
    @SerializedName("last_name")
    public String last_name;

    /**
     * Fills in derived fields, then copies eight of them into a new HashMap. Each call mutates
     * this object: socialType is always overwritten, and thumbnail changes only when the whole
     * picture.data.url chain is non-null, so otherwise it keeps any earlier value, possibly null.
     * HashMap accepts null values, so a field Facebook did not return still appears as a key
     * mapped to null. For example, with picture absent and accessToken never set, the map holds
     * thumbnail=null and accessToken=null alongside socialType=facebook.
     */
    public Map<String, Object> getAccountData() {
        socialType = "facebook";
        if (picture != null && picture.data != null && picture.data.url != null) {
            thumbnail = picture.data.url;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("name", name);
        params.put("thumbnail", thumbnail);
        params.put("email", email);
        params.put("accessToken", accessToken);
        params.put("gender", gender);
        params.put("birthday", birthday);
        params.put("socialType", socialType);

        return params;
    }

    public class Picture {

        @SerializedName("data")
        public Data data;
    }

    /**
     * Image details under picture.data; height, width and is_silhouette are parsed as strings
     * here, not numbers.
     */
    public class Data {

        @SerializedName("height")
        public String height;
        @SerializedName("is_silhouette")
        public String is_silhouette;
        @SerializedName("url")
        public String url;
        @SerializedName("width")
        public String width;
    }
}
