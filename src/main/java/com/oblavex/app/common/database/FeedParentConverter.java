/*
 * Converts FeedParent to and from JSON text with Gson so Room can keep it in a single column. A
 * null value stays null, and null fields are written out explicitly.
 */
package com.oblavex.app.common.database;

import android.arch.persistence.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.oblavex.app.domain.bean.feed.FeedParent;

public class FeedParentConverter {

    private static Gson mGson = new GsonBuilder().serializeNulls().create();
    @TypeConverter
    public static String fromFeedParent(FeedParent value) {
        return value==null?null:mGson.toJson(value);
    }

    @TypeConverter
    public static FeedParent toFeedParent(String value) {
        return value==null?null:mGson.fromJson(value, FeedParent.class);
    }
}
