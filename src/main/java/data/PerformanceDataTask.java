/*
 * Fills the performance table with a random score for every task in every chapter of a
 * publication. Each row is marked as unsynced, and run() does its work on whichever thread
 * executes it.
 */
package data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.Random;

import app.database.InfoDatabase;
import publication.Chapter;
import publication.Publication;

/** Writes a fake quiz score for every task of a publication. */
public final class PerformanceDataTask implements Runnable {
    private final Publication publication;

    public PerformanceDataTask(Publication publication) {
        this.publication = publication;
    }

    @Override
    public void run() {
        Random random = new Random();
        for (Chapter chapter : publication.getChapters()) {
            for (Chapter.Task task : chapter.tasks) {
                ContentValues values = new ContentValues();
                values.put("publication_code", publication.code);
                values.put("quiz_id", task.id);
                // nextInt(bound) returns 0 to bound - 1, so maxScore 10 gives a score from 0 to
                // 10. A maxScore of 0 always gives 0, and a negative maxScore throws
                // IllegalArgumentException.
                values.put("score", random.nextInt(task.maxScore + 1));
                values.put("max_score", task.maxScore);
                values.put("unsynced_attempts", 1);
                // The timestamp is in whole seconds, for example 1700000000123 ms becomes
                // 1700000000.
                values.put("updated", System.currentTimeMillis() / 1000);
                // unsynced_attempts 1 and score_needs_sync 1 mark the row for upload.
                values.put("score_needs_sync", 1);
                // A row that clashes with a uniqueness constraint is replaced, so a second run
                // overwrites it rather than failing.
                InfoDatabase.getInstance().getWritableDatabase()
                        .insertWithOnConflict("performance", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
    }
}
