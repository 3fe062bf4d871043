package app.database;

import android.database.Cursor;

import publication.Publication;

/** The columns the cleanup reads of the pagemarks: a mark belongs to a page. */
final class PagemarkTable {
    static String[] getColumns() {
        return new String[]{"_id", "page_id"};
    }

    /** The row's page, or null when it is gone from the publication. */
    static Object resolve(Publication publication, Cursor cursor) {
        try {
            return publication.findPage(cursor.getString(1));
        } catch (Publication.NotFoundException e) {
            return null;
        }
    }
}
