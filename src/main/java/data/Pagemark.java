/*
 * Stores page marks as rows of the pagemarks table, keyed by the mark's ordinal. It also deletes
 * them and loads cursors of them off the main thread. Every method goes through the shared
 * InfoDatabase instance.
 */
package data;

import android.database.Cursor;

import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import app.database.InfoDatabase;
import uk.co.dalnotra.reader.core.BearApplication;

/**
 * Pagemarks: the marks a reader puts on pages, kept in the pagemarks table by the mark's ordinal.
 */
public final class Pagemark {

    /**
     * Each mark is stored by its position in this list, so reordering or inserting constants
     * changes the meaning of rows already saved.
     */
    public enum Mark {
        IMPORTANT("Important"),
        REVISE("Revise"),
        QUESTION("Ask about this"),
        UNDERSTOOD("Understood");

        public final String label;

        Mark(String label) {
            this.label = label;
        }

        /**
         * fromValue(1) gives REVISE. A value below 0 or above 3 throws
         * ArrayIndexOutOfBoundsException.
         */
        public static Mark fromValue(int value) {
            return values()[value];
        }
    }

    public static InfoDatabase getInstance() {
        return InfoDatabase.getInstance();
    }

    /**
     * Deletes every row that matches all three values. The mark is its ordinal as text, for
     * example "2" for QUESTION.
     */
    public static void removeMark(String publicationCode, String pageId, int mark) {
        getInstance().getWritableDatabase().delete("pagemarks", "publication_code = ? AND page_id = ? AND mark = ?",
                new String[]{publicationCode, pageId, String.valueOf(mark)});
    }

    /** Loads the pagemarks rows that the selection picks, in the background. */
    public static Loader<Cursor> createLoader(final String selection, final String[] selectionArgs) {
        return new AsyncTaskLoader<Cursor>(BearApplication.instance) {
            @Override
            protected void onStartLoading() {
                // Forces a fresh query every time loading starts, because no earlier result is
                // kept.
                forceLoad();
            }

            @Override
            public Cursor loadInBackground() {
                Cursor cursor = getInstance().getReadableDatabase().query("pagemarks", null, selection, selectionArgs, null, null, null);
                // getCount() runs the query and fills the cursor here on the background thread,
                // instead of when the cursor is first read on the main thread.
                cursor.getCount();
                return cursor;
            }
        };
    }
}
