/*
 * Lets Room store a FeedCount as JSON text through Gson and read it back. Null maps to null in
 * both directions, and serializeNulls writes null fields as explicit JSON nulls.
 */
package com.oblavex.app.common.database;

import android.arch.persistence.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.oblavex.app.domain.bean.feed.FeedCount;

public class FeedCountConverter {
    private static Gson mGson = new GsonBuilder().serializeNulls().create();
    @TypeConverter
    public static String fromFeedCount(FeedCount value) {
        return value==null?null:mGson.toJson(value);
    }

    @TypeConverter
    public static FeedCount toFeedCount(String value) {
        return value==null?null:mGson.fromJson(value, FeedCount.class);
    }
}
