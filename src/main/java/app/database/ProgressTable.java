package app.database;

import android.database.Cursor;

import publication.Publication;

/** The columns the cleanup reads of the progress rows: a row stands for a page or, without one, a task of a chapter. */
final class ProgressTable {
    static final String[] COLUMNS = {"_id", "chapter_id", "page_id", "task_id"};

    /** What the row points at, or null when that is gone from the publication. */
    static Object resolve(Publication publication, Cursor cursor) {
        try {
            publication.findChapter(cursor.getString(1));
            return cursor.isNull(2) ? publication.findTask(cursor.getString(3)) : publication.findPage(cursor.getString(2));
        } catch (Publication.NotFoundException e) {
            return null;
        }
    }
}
