/*
 * Gson model for part of a YouTube video list response: a list of items, each with a snippet
 * holding the title, description, channel, category, publish time and tags.
 */
package com.oblavex.app.domain.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class YouTubeVideoInfo {

    /**
     * Stays null when the response has no "items" key.
     */
    @SerializedName("items")
    public List<Item> items = null;

    public class Snippet {

        @SerializedName("publishedAt")
        public String publishedAt;
        @SerializedName("channelId")
        public String channelId;
        @SerializedName("title")
        public String title;
        @SerializedName("description")
        public String description;
        @SerializedName("channelTitle")
        public String channelTitle;
        /**
         * Typed Object, so Gson returns whatever shape arrives, such as a List for a JSON array,
         * and callers must cast it.
         */
        @SerializedName("tags")
        public Object tags = null;
        @SerializedName("categoryId")
        public String categoryId;

    }

    public class Item {

        @SerializedName("snippet")
        public Snippet snippet;

    }

}
