/*
 * Builds the schema's DAO configuration for one database and hands out sessions that share it.
 * Both constructors end in AbstractDaoMaster with SCHEMA_VERSION. They then register CustomModeDao
 * so that its config is placed in daoConfigMap, and newSession passes that map to DaoSession. The
 * static create and drop helpers hold the only table list, which OpenHelper.onCreate and
 * DevOpenHelper.onUpgrade both use.
 */
package com.velmetro.battery.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the database schema (version 1, one table: CUSTOM_MODE), in the form greenDAO 3.2.2
 * generates. Open the database with DevOpenHelper, then start sessions with newSession().
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * The open helpers and AbstractDaoMaster both receive this value; raising it makes
     * DevOpenHelper run onUpgrade, which wipes the table.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * Creates every table of the schema.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists false the create fails if the table is already there.
        CustomModeDao.createTable(db, ifNotExists);
    }

    /**
     * Drops every table of the schema.
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        CustomModeDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Without this registration daoConfigMap has no CustomModeDao entry, and DaoSession's
        // get(...).clone() would throw a NullPointerException.
        registerDaoClass(CustomModeDao.class);
    }

    /**
     * With Session scope, loading the same row twice in one session returns the same entity
     * object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates the tables when the database file is first made.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /**
     * On a schema upgrade drops and recreates every table, so stored custom modes are lost.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // The drop must run before onCreate, because onCreate creates without IF NOT EXISTS
            // and would fail on a table that is still there.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
