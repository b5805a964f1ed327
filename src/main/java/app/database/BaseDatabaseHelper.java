/*
 * Base open helper for the charger settings database: it opens the named database with its cursor
 * factory and builds the CHARGE_SETTING table through the DAO when the database is first created.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.valdalix.charger.greendao.ChargeSettingDao;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

public abstract class BaseDatabaseHelper extends DatabaseOpenHelper {

    public BaseDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        // The schema version is fixed at 1; SQLite calls onUpgrade only when a later build passes
        // a higher number here.
        super(context, name, factory, 1);
    }

    /**
     * A new database gets the CHARGE_SETTING table.
     */
    @Override
    public void onCreate(Database db) {
        ChargeSettingDao.createTable(db);
    }
}
