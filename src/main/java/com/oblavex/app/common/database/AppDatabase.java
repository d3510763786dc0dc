/*
 * Declares the Room database that holds the OblavexData and KlAnalyticsData tables at schema
 * version 1 and hands out one shared instance, from which callers get the two DAOs.
 */
package com.oblavex.app.common.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.oblavex.app.domain.bean.KlAnalyticsData;
import com.oblavex.app.domain.bean.feed.OblavexData;

@Database(entities = {OblavexData.class, KlAnalyticsData.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract OblavexDataDao oblavexDataModel();
    public abstract KlAnalyticsDao klAnalyticsDataModel();

    private static AppDatabase INSTANCE;

    public static void destroyInstance() {
        INSTANCE = null;
    }

    // Synchronized so two concurrent first calls cannot each build a database; after
    // destroyInstance, the next call builds a new instance.
    public static synchronized AppDatabase getDatabase(Context context) {
        if (INSTANCE == null) {
            INSTANCE =
                    Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "kl_database")
                            .build();
        }
        return INSTANCE;
    }
}
