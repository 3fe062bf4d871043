package app.database;

import android.database.Cursor;

import publication.Publication;

/** The columns the cleanup reads of the notes: a note belongs to a page. */
final class NoteTable {
    static String[] getColumns() {
        return new String[]{"_id", "publication_code", "page_id"};
    }

    /** The row's page, or null when it is gone from the publication. */
    static Object resolve(Publication publication, Cursor cursor) {
        try {
            return publication.findPage(cursor.getString(2));
        } catch (Publication.NotFoundException e) {
            return null;
        }
    }
}
