/*
 * Declares the Room operations on the OblavexData table: read all rows, clear the table, read a
 * page by rowNumber range, insert, update, and load one row by id.
 */
package com.oblavex.app.common.database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.oblavex.app.domain.bean.feed.OblavexData;

import java.util.List;

@Dao
public interface OblavexDataDao {

    @Query("SELECT * FROM OblavexData")
    List<OblavexData> findAllOblavexDataSync();

    @Query("DELETE FROM OblavexData")
    void deleteAll();

    /**
     * BETWEEN includes both ends, so getNextPage(1, 10) returns up to ten rows numbered 1 to 10,
     * and a start greater than the end returns nothing.
     */
    @Query("Select * From OblavexData Where rowNumber Between :startOfRow And :endOfRow Order By rowNumber")
    List<OblavexData> getNextPage(int startOfRow, int endOfRow);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertOblavexData(OblavexData data);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateOblavexData(OblavexData data);

    @Query("select * from OblavexData where id = :id")
    OblavexData loadOblavexDataById(int id);
}
