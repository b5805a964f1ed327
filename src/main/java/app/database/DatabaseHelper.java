/*
 * Concrete helper that relies on the base schema setup and always passes a null cursor factory.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseHelper extends BaseDatabaseHelper {

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        //noinspection NullableProblems
        super(context, name, null);
    }
}
