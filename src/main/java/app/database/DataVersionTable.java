/*
 * Records which data version a publication's stored data is at, one row per call.
 */
package app.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/** The publication_data_version table: the version of each publication's stored data. */
final class DataVersionTable {
    static long setVersion(SQLiteDatabase db, String publicationCode, int version) {
        ContentValues values = new ContentValues();
        values.put("publication_code", publicationCode);
        values.put("data_version", version);
        // Under CONFLICT_REPLACE, a row that clashes with a uniqueness constraint is replaced
        // rather than failing. The call returns the new row id, or -1 on error.
        return db.insertWithOnConflict("publication_data_version", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
