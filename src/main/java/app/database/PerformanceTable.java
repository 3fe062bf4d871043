package app.database;

import android.database.Cursor;

import publication.Publication;

/** The columns the cleanup reads of the performance rows: a row's quiz is a task of the publication. */
final class PerformanceTable {
    static final String[] COLUMNS = {"_id", "quiz_id"};

    /** What the row points at, or null when that is gone from the publication. */
    static Object resolve(Publication publication, Cursor cursor) {
        try {
            return publication.findTask(cursor.getString(1));
        } catch (Publication.NotFoundException e) {
            return null;
        }
    }
}
