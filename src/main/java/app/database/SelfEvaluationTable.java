package app.database;

import android.database.Cursor;

import publication.Publication;

/** The columns the cleanup reads of the self_evaluation rows: a row rates a question on a page. */
final class SelfEvaluationTable {
    static final String[] COLUMNS = {"_id", "page_id"};

    /** What the row points at, or null when that is gone from the publication. */
    static Object resolve(Publication publication, Cursor cursor) {
        try {
            return publication.findPage(cursor.getString(1));
        } catch (Publication.NotFoundException e) {
            return null;
        }
    }
}
