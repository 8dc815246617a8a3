/*
 * Maps CustomMode to and from table rows for AbstractDao. bindValues fills the insert and update
 * statements, the readEntity methods build or refill entities from a cursor, and the key methods
 * let the base class find and set the primary key. Column order is shared by createTable,
 * Properties, the bind indexes and the cursor offsets, so a change to one must be made to all of
 * them. Booleans are read back with any non-zero value meaning true.
 */
package com.velmetro.battery.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for the CUSTOM_MODE table, in the form greenDAO 3.2.2 generates for the CustomMode entity.
 * insert() writes the new row id back into the entity through updateKeyAfterInsert.
 */
public class CustomModeDao extends AbstractDao<CustomMode, Long> {

    public static final String TABLENAME = "CUSTOM_MODE";

    /**
     * Columns of the table; DaoConfig reads this class by reflection, so its name must stay.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name. Ordinals
         * match the cursor offsets below and are one less than the bind indexes.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Brightness = new Property(2, int.class, "brightness", false, "BRIGHTNESS");
        public final static Property Timeout = new Property(3, int.class, "timeout", false, "TIMEOUT");
        public final static Property Ringer = new Property(4, int.class, "ringer", false, "RINGER");
        public final static Property Bluetooth = new Property(5, boolean.class, "bluetooth", false, "BLUETOOTH");
        public final static Property Gps = new Property(6, boolean.class, "gps", false, "GPS");
        public final static Property Wifi = new Property(7, boolean.class, "wifi", false, "WIFI");
        public final static Property Sync = new Property(8, boolean.class, "sync", false, "SYNC");
        public final static Property Gprs = new Property(9, boolean.class, "gprs", false, "GPRS");
        public final static Property Haptic = new Property(10, boolean.class, "haptic", false, "HAPTIC");
    }

    public CustomModeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the table; booleans are stored as INTEGER 0/1.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists, an existing table is left as it is instead of raising an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT on _id gives a row inserted with a NULL id a new key that SQLite has not
        // used before in this table.
        db.execSQL("CREATE TABLE " + constraint + "\"CUSTOM_MODE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"BRIGHTNESS\" INTEGER NOT NULL ," + // 2: brightness
                "\"TIMEOUT\" INTEGER NOT NULL ," + // 3: timeout
                "\"RINGER\" INTEGER NOT NULL ," + // 4: ringer
                "\"BLUETOOTH\" INTEGER NOT NULL ," + // 5: bluetooth
                "\"GPS\" INTEGER NOT NULL ," + // 6: gps
                "\"WIFI\" INTEGER NOT NULL ," + // 7: wifi
                "\"SYNC\" INTEGER NOT NULL ," + // 8: sync
                "\"GPRS\" INTEGER NOT NULL ," + // 9: gprs
                "\"HAPTIC\" INTEGER NOT NULL );"); // 10: haptic
    }

    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists, a missing table raises no error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CUSTOM_MODE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CustomMode entity) {
        // Clearing first matters because statements are reused: an id or name left unbound then
        // goes in as NULL, not as the previous row's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves the first parameter NULL, so SQLite assigns the key on insert.
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getBrightness());
        stmt.bindLong(4, entity.getTimeout());
        stmt.bindLong(5, entity.getRinger());
        // Bind indexes are 1-based, so index 6 is bluetooth, the column with ordinal 5.
        stmt.bindLong(6, entity.getBluetooth() ? 1L : 0L);
        stmt.bindLong(7, entity.getGps() ? 1L : 0L);
        stmt.bindLong(8, entity.getWifi() ? 1L : 0L);
        stmt.bindLong(9, entity.getSync() ? 1L : 0L);
        stmt.bindLong(10, entity.getGprs() ? 1L : 0L);
        stmt.bindLong(11, entity.getHaptic() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CustomMode entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getBrightness());
        stmt.bindLong(4, entity.getTimeout());
        stmt.bindLong(5, entity.getRinger());
        stmt.bindLong(6, entity.getBluetooth() ? 1L : 0L);
        stmt.bindLong(7, entity.getGps() ? 1L : 0L);
        stmt.bindLong(8, entity.getWifi() ? 1L : 0L);
        stmt.bindLong(9, entity.getSync() ? 1L : 0L);
        stmt.bindLong(10, entity.getGprs() ? 1L : 0L);
        stmt.bindLong(11, entity.getHaptic() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor. It is non-zero when the
        // query selects other columns first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CustomMode readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the columns at offset to offset + 10. A NULL id or name stays
        // null.
        CustomMode entity = new CustomMode(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.getInt(offset + 2), // brightness
                cursor.getInt(offset + 3), // timeout
                cursor.getInt(offset + 4), // ringer
                cursor.getShort(offset + 5) != 0, // bluetooth
                cursor.getShort(offset + 6) != 0, // gps
                cursor.getShort(offset + 7) != 0, // wifi
                cursor.getShort(offset + 8) != 0, // sync
                cursor.getShort(offset + 9) != 0, // gprs
                cursor.getShort(offset + 10) != 0 // haptic
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CustomMode entity, int offset) {
        // Refills an existing entity in place, column for column, in the same order as the
        // constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBrightness(cursor.getInt(offset + 2));
        entity.setTimeout(cursor.getInt(offset + 3));
        entity.setRinger(cursor.getInt(offset + 4));
        entity.setBluetooth(cursor.getShort(offset + 5) != 0);
        entity.setGps(cursor.getShort(offset + 6) != 0);
        entity.setWifi(cursor.getShort(offset + 7) != 0);
        entity.setSync(cursor.getShort(offset + 8) != 0);
        entity.setGprs(cursor.getShort(offset + 9) != 0);
        entity.setHaptic(cursor.getShort(offset + 10) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(CustomMode entity, long rowId) {
        // Writes the SQLite row id into the entity, so a CustomMode inserted with a null id holds
        // its key afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CustomMode entity) {
        // A null entity gives a null key rather than an error.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CustomMode entity) {
        // Unlike getKey, this dereferences entity, so it needs a non-null argument. False means
        // the entity has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True because the entity has a setter for every column, which the refilling readEntity
        // uses.
        return true;
    }

}
