package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import f.a.b.f.a_2;

public abstract class BaseDatabaseHelper extends a_2 {

    public BaseDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        // Passes a fixed version of 1 along with the caller's arguments.
        super(context, name, factory, 1);
    }
}
