/*
 * One shared_files row. fileId is its non-null primary key, so inserting another file with the
 * same fileId overwrites it.
 */
package org.galsavik.meet.db;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A file shared in a conversation.
 */
@Entity(tableName = "shared_files")
public class SharedFile {
    @PrimaryKey
    @NonNull
    public String fileId = "";
    public String conversationId;
    public String name;
    public String url;
}
