/*
 * A row of the synced records table, mapped to columns by its Column annotations; both sync tasks
 * read rows in this shape and send them to the server.
 */
package com.dallelio.health.remote;

import com.dallelio.easy.commons.utils.MapUtils;
import com.dallelio.easy.core.db.annotation.Column;

import java.util.Map;

public class Record {

    @Column("unique_id")
    public String unique_id;

    @Column("type")
    public int type;

    @Column("date")
    public long date;

    @Column("hash")
    public int hash;

    @Column("content")
    public String content;

    /**
     * New rows default to synced and not deleted. SyncToRemoteTask only picks rows with synced = 0
     * unless it is asked to send all of them.
     */
    @Column("synced")
    public boolean synced = true;

    @Column("deleted")
    public boolean deleted = false;

    /**
     * Builds the add_record parameters. synced is local bookkeeping and is dropped, and deleted is
     * sent as 1 or 0 rather than as a boolean.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = MapUtils.toMap(this);
        map.remove("synced");
        map.put("deleted", deleted ? 1 : 0);
        return map;
    }
}
