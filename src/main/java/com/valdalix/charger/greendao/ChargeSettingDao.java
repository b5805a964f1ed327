/*
 * Maps ChargeSetting objects to and from rows of the CHARGE_SETTING SQLite table for greenDAO's
 * AbstractDao. Column order is fixed in three places that must agree: the Properties ordinals, the
 * column list in createTable, and the positions used when binding and reading. Statement
 * parameters are 1-based, so property n is bound at n + 1, while cursors are read at offset + n.
 * The key is the nullable settingId: it is left unbound on insert so SQLite assigns it, then
 * written back through updateKeyAfterInsert. Dates are stored as epoch milliseconds and may be
 * null; every other column is a NOT NULL integer.
 */
package com.valdalix.charger.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.charger.model.ChargeSetting;
import app.database.ChargeSettingSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Entities of type ChargeSetting are keyed by a Long held in the settingId field and stored in
 * column _id.
 */
public class ChargeSettingDao extends AbstractDao<ChargeSetting, Long> {
    public static final String TABLENAME = "CHARGE_SETTING";

    /**
     * Properties of entity ChargeSetting.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 15 are the cursor offsets that readEntity uses. The last argument is the
         * column name used in queries, and true on Id marks the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BatteryType = new Property(1, int.class, "batteryType", false, "BATTERY_TYPE");
        public final static Property BatteryNum = new Property(2, int.class, "batteryNum", false, "BATTERY_NUM");
        public final static Property ChargeMode = new Property(3, int.class, "chargeMode", false, "CHARGE_MODE");
        public final static Property ChargeCurrent = new Property(4, int.class, "chargeCurrent", false, "CHARGE_CURRENT");
        public final static Property DischargeCurrent = new Property(5, int.class, "dischargeCurrent", false, "DISCHARGE_CURRENT");
        public final static Property CycleCount = new Property(6, int.class, "cycleCount", false, "CYCLE_COUNT");
        public final static Property CycleMode = new Property(7, int.class, "cycleMode", false, "CYCLE_MODE");
        public final static Property FeedbackType = new Property(8, int.class, "feedbackType", false, "FEEDBACK_TYPE");
        public final static Property FeedbackNum = new Property(9, int.class, "feedbackNum", false, "FEEDBACK_NUM");
        public final static Property Voltage = new Property(10, int.class, "voltage", false, "VOLTAGE");
        public final static Property FeedbackCurrent = new Property(11, int.class, "feedbackCurrent", false, "FEEDBACK_CURRENT");
        public final static Property RepeakCount = new Property(12, int.class, "repeakCount", false, "REPEAK_COUNT");
        /**
         * The two Date properties map to nullable INTEGER columns that hold milliseconds since the
         * epoch.
         */
        public final static Property UpdateDate = new Property(13, java.util.Date.class, "updateDate", false, "UPDATE_DATE");
        public final static Property CreateDate = new Property(14, java.util.Date.class, "createDate", false, "CREATE_DATE");
        public final static Property Count = new Property(15, int.class, "count", false, "COUNT");
    }


    /**
     * config carries the table metadata, and the session is passed on to AbstractDao.
     */
    public ChargeSettingDao(DaoConfig config, ChargeSettingSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the CHARGE_SETTING table, one column per property in ordinal order. AUTOINCREMENT
     * keeps the id of a deleted row from being given again (the id is part of the unique key).
     */
    public static void createTable(Database db) {
        // The statement has no IF NOT EXISTS, so execSQL fails if the table is already present;
        // call this only on a database without it.
        db.execSQL("CREATE TABLE \"CHARGE_SETTING\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"BATTERY_TYPE\" INTEGER NOT NULL ," + // 1: batteryType
                "\"BATTERY_NUM\" INTEGER NOT NULL ," + // 2: batteryNum
                "\"CHARGE_MODE\" INTEGER NOT NULL ," + // 3: chargeMode
                "\"CHARGE_CURRENT\" INTEGER NOT NULL ," + // 4: chargeCurrent
                "\"DISCHARGE_CURRENT\" INTEGER NOT NULL ," + // 5: dischargeCurrent
                "\"CYCLE_COUNT\" INTEGER NOT NULL ," + // 6: cycleCount
                "\"CYCLE_MODE\" INTEGER NOT NULL ," + // 7: cycleMode
                "\"FEEDBACK_TYPE\" INTEGER NOT NULL ," + // 8: feedbackType
                "\"FEEDBACK_NUM\" INTEGER NOT NULL ," + // 9: feedbackNum
                "\"VOLTAGE\" INTEGER NOT NULL ," + // 10: voltage
                "\"FEEDBACK_CURRENT\" INTEGER NOT NULL ," + // 11: feedbackCurrent
                "\"REPEAK_COUNT\" INTEGER NOT NULL ," + // 12: repeakCount
                "\"UPDATE_DATE\" INTEGER," + // 13: updateDate
                "\"CREATE_DATE\" INTEGER," + // 14: createDate
                "\"COUNT\" INTEGER NOT NULL );"); // 15: count
    }

    /**
     * Binds entity fields for an insert or update through greenDAO's Database wrapper. The
     * SQLiteStatement overload below does the same for the platform statement and must be changed
     * in step with this one.
     */
    @Override
    public void bindValues(DatabaseStatement stmt, ChargeSetting entity) {
        // Statements are reused, so bindings are cleared first. A skipped null id or date then
        // binds as SQL NULL instead of a value left over from the previous entity.
        stmt.clearBindings();

        Long id = entity.settingId;
        // A null id leaves parameter 1 as NULL, so on insert SQLite picks the next _id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.batteryType);
        stmt.bindLong(3, entity.batteryNum);
        stmt.bindLong(4, entity.chargeMode);
        stmt.bindLong(5, entity.chargeCurrent);
        stmt.bindLong(6, entity.dischargeCurrent);
        stmt.bindLong(7, entity.cycleCount);
        stmt.bindLong(8, entity.cycleMode);
        stmt.bindLong(9, entity.feedbackType);
        stmt.bindLong(10, entity.feedbackNum);
        stmt.bindLong(11, entity.voltage);
        stmt.bindLong(12, entity.feedbackCurrent);
        stmt.bindLong(13, entity.repeakCount);

        java.util.Date updateDate = entity.updateDate;
        if (updateDate != null) {
            // getTime gives epoch milliseconds; for example, a Date one second past the epoch is
            // stored as 1000.
            stmt.bindLong(14, updateDate.getTime());
        }

        java.util.Date createDate = entity.createDate;
        if (createDate != null) {
            stmt.bindLong(15, createDate.getTime());
        }
        // count is the sixteenth property (ordinal 15), so it is bound at index 16.
        stmt.bindLong(16, entity.count);
    }

    @Override
    public void bindValues(SQLiteStatement stmt, ChargeSetting entity) {
        // Must keep the same parameter order and null handling as the Database overload above.
        stmt.clearBindings();

        Long id = entity.settingId;
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.batteryType);
        stmt.bindLong(3, entity.batteryNum);
        stmt.bindLong(4, entity.chargeMode);
        stmt.bindLong(5, entity.chargeCurrent);
        stmt.bindLong(6, entity.dischargeCurrent);
        stmt.bindLong(7, entity.cycleCount);
        stmt.bindLong(8, entity.cycleMode);
        stmt.bindLong(9, entity.feedbackType);
        stmt.bindLong(10, entity.feedbackNum);
        stmt.bindLong(11, entity.voltage);
        stmt.bindLong(12, entity.feedbackCurrent);
        stmt.bindLong(13, entity.repeakCount);

        java.util.Date updateDate = entity.updateDate;
        if (updateDate != null) {
            stmt.bindLong(14, updateDate.getTime());
        }

        java.util.Date createDate = entity.createDate;
        if (createDate != null) {
            stmt.bindLong(15, createDate.getTime());
        }
        stmt.bindLong(16, entity.count);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column. offset is the index of this entity's first column in the
        // cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ChargeSetting readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the 16-argument constructor in property order. NOT NULL
        // columns are read directly, while _id and the two dates are checked with isNull first, so
        // a NULL column becomes a null field rather than 0 or a Date at the epoch.
        ChargeSetting entity = new ChargeSetting( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // batteryType
                cursor.getInt(offset + 2), // batteryNum
                cursor.getInt(offset + 3), // chargeMode
                cursor.getInt(offset + 4), // chargeCurrent
                cursor.getInt(offset + 5), // dischargeCurrent
                cursor.getInt(offset + 6), // cycleCount
                cursor.getInt(offset + 7), // cycleMode
                cursor.getInt(offset + 8), // feedbackType
                cursor.getInt(offset + 9), // feedbackNum
                cursor.getInt(offset + 10), // voltage
                cursor.getInt(offset + 11), // feedbackCurrent
                cursor.getInt(offset + 12), // repeakCount
                cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)), // updateDate
                cursor.isNull(offset + 14) ? null : new java.util.Date(cursor.getLong(offset + 14)), // createDate
                cursor.getInt(offset + 15) // count
        );
        return entity;
    }

    /**
     * Fills an existing entity from the same columns as readEntity(Cursor, int).
     */
    @Override
    public void readEntity(Cursor cursor, ChargeSetting entity, int offset) {
        entity.settingId = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.batteryType = cursor.getInt(offset + 1);
        entity.batteryNum = cursor.getInt(offset + 2);
        entity.chargeMode = cursor.getInt(offset + 3);
        entity.chargeCurrent = cursor.getInt(offset + 4);
        entity.dischargeCurrent = cursor.getInt(offset + 5);
        entity.cycleCount = cursor.getInt(offset + 6);
        entity.cycleMode = cursor.getInt(offset + 7);
        entity.feedbackType = cursor.getInt(offset + 8);
        entity.feedbackNum = cursor.getInt(offset + 9);
        entity.voltage = cursor.getInt(offset + 10);
        entity.feedbackCurrent = cursor.getInt(offset + 11);
        entity.repeakCount = cursor.getInt(offset + 12);
        entity.updateDate = cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13));
        entity.createDate = cursor.isNull(offset + 14) ? null : new java.util.Date(cursor.getLong(offset + 14));
        entity.count = cursor.getInt(offset + 15);
    }

    /**
     * The row id of an insert becomes the entity's settingId.
     */
    @Override
    protected final Long updateKeyAfterInsert(ChargeSetting entity, long rowId) {
        // Storing the generated id on the entity lets later updates and deletes by key find its
        // row.
        entity.settingId = rowId;
        return rowId;
    }

    @Override
    public Long getKey(ChargeSetting entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.settingId;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ChargeSetting entity) {
        // The entity must be non-null. The result is false while settingId is still unset.
        return entity.settingId != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run updates on existing rows of this table.
        return true;
    }

}
