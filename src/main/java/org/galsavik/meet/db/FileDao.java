/*
 * Room DAO for shared_files. An insert replaces any row with the same fileId, find gives null when
 * none matches, and deleteById returns how many rows went, 0 or 1.
 */
package org.galsavik.meet.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface FileDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(SharedFile file);

    @Query("SELECT * FROM shared_files WHERE fileId = :fileId")
    SharedFile find(String fileId);

    @Query("DELETE FROM shared_files WHERE fileId = :fileId")
    int deleteById(String fileId);
}
