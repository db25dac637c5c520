/*
 * Base for SQLite helpers that remembers the database name given to SQLiteOpenHelper; the
 * two-argument constructor uses schema version 1 and no cursor factory.
 */
package com.ai.ipu.mobile.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class DBInstance extends SQLiteOpenHelper {
    private String dbName;

    public DBInstance(Context context, String name) {
        this(context, name, 1);
    }

    public DBInstance(Context context, String name, int version) {
        super(context, name, null, version);
        this.dbName = name;
    }

    public String getDBName() {
        return dbName;
    }
}
