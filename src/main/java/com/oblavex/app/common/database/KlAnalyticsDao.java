/*
 * Room DAO for the KlAnalyticsData table. It reads every row or only the newest, inserts and
 * updates single rows, and empties the table.
 */
package com.oblavex.app.common.database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.oblavex.app.domain.bean.KlAnalyticsData;

import java.util.List;

@Dao
public interface KlAnalyticsDao {
    @Query("SELECT * FROM KlAnalyticsData")
    List<KlAnalyticsData> findAllKlAnalyticsData();

    /**
     * Newest means the highest autoId. The list has at most one element and is empty when the
     * table has no rows.
     */
    @Query("SELECT * FROM KlAnalyticsData ORDER BY autoId DESC LIMIT 1")
    List<KlAnalyticsData> findLatestKlAnalyticsData();

    /**
     * With IGNORE, a row whose autoId already exists is skipped silently instead of raising a
     * constraint error.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertOblavexAnalyticsData(KlAnalyticsData klAnalyticsData);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateOblavexAnalyticsData(KlAnalyticsData klAnalyticsData);

    @Query("DELETE FROM KlAnalyticsData")
    void deleteAll();
}
