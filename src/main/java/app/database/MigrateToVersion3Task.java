/*
 * Resets a publication's sync counters on a background thread, so its data is synced again from
 * the start.
 */
package app.database;

import android.os.AsyncTask;

import publication.Publication;

/** Data version 3: the publication's data is synced again from the start. */
final class MigrateToVersion3Task extends AsyncTask<Void, Void, Void> {
    private final Publication publication;

    MigrateToVersion3Task(Publication publication) {
        this.publication = publication;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Sets all five sync counters of this publication's row to 0. The code is bound to the ?
        // placeholder, so it is never pasted into the SQL text.
        InfoDatabase.getInstance().getWritableDatabase().execSQL("UPDATE publications SET progress_sync_num = 0, "
                + "performance_sync_num = 0, self_evaluation_sync_num = 0, text_sync_num = 0, note_sync_num = 0 WHERE code = ?",
                new Object[]{publication.code});
        return null;
    }
}
