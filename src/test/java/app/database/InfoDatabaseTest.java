/*
 * Robolectric tests of InfoDatabase, the SQLite store for reading data. They cover the fresh
 * schema and its constraints, the upgrade of a hand-built version-15 file, the rebuild after a
 * failed upgrade, the end of a failed transaction, and the per-publication data migration and
 * cleanup that check rows against a module's pages. Each test starts from Fixtures.reset(), which
 * closes the shared instance so that the next getInstance() opens the file the test has prepared.
 * Rows are built with raw SQL so that the tests don't depend on the app's insert paths.
 */
package app.database;

import static app.Fixtures.count;
import static app.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.Fixtures;
import app.settings.AppPreferences;
import publication.Publication;
import uk.co.dalnotra.reader.core.BearApplication;

@RunWith(RobolectricTestRunner.class)
public class InfoDatabaseTest {

    @Before
    public void reset() {
        // Also clears the preferences, which the cleanup test uses to hold an old text value.
        Fixtures.reset();
    }

    /**
     * Fills only title and the columns the tests read: sort_title equals the code, purchase_status
     * is 10 and progress_sync_num is 5, which the migration test later expects to drop to 0.
     */
    private static void insertPublication(String code) {
        InfoDatabase.getInstance().getWritableDatabase().execSQL(
                "INSERT INTO publications (code, title, purchase_status, sort_title, progress_sync_num) VALUES (?, 'T', 10, ?, 5)",
                new Object[]{code, code});
    }

    @Test
    public void freshDatabaseHasEveryTableAndTheRestoredChecks() {
        // The IN list limits the count to the nine expected names, so any missing table drops it
        // below 9.
        assertEquals(9, count("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name IN ('pagemarks', 'progress', "
                + "'performance', 'notes', 'self_evaluation', 'publications', 'publication_data_version', 'stored_texts', "
                + "'publication_tag_labels')"));
        insertPublication("ok");
        SQLiteDatabase db = InfoDatabase.getInstance().getWritableDatabase();
        // Each update goes one step past a bound (101 for the score, -1 for the cover version and
        // the reset count), and each one must be rejected by a constraint.
        for (String column : new String[]{"main_test_score = 101", "local_cover_version = -1", "reset_count = -1"}) {
            assertThrows(column, SQLiteConstraintException.class,
                    () -> db.execSQL("UPDATE publications SET " + column + " WHERE code = 'ok'"));
        }
        // The same columns at 100 and 0 are accepted, which pins the bounds from the other side.
        db.execSQL("UPDATE publications SET main_test_score = 100, local_cover_version = 0, reset_count = 0");
    }

    @Test
    public void upgradeFromVersion15KeepsTheRows() {
        File path = BearApplication.instance.getDatabasePath("info.db");
        path.getParentFile().mkdirs();
        // The old file is opened directly, without InfoDatabase, and then closed, so that the next
        // getInstance() finds version 15 and runs the upgrade.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE publications (_id INTEGER PRIMARY KEY AUTOINCREMENT, code TEXT NOT NULL UNIQUE, title TEXT NOT NULL, "
                + "subtitle TEXT, description TEXT, version INTEGER, server_version INTEGER, download_id INTEGER, "
                + "download_status INTEGER, progress_metric INTEGER, performance_metric INTEGER)");
        old.execSQL("CREATE TABLE pagemarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, publication_code TEXT NOT NULL, page_id TEXT NOT NULL, "
                + "mark INTEGER, created INTEGER NOT NULL DEFAULT 0)");
        old.execSQL("CREATE TABLE progress (_id INTEGER PRIMARY KEY AUTOINCREMENT, publication_code TEXT NOT NULL, chapter_id TEXT NOT NULL, "
                + "page_id TEXT, task_id TEXT, is_completed INTEGER DEFAULT 1, is_uploaded INTEGER DEFAULT 0, created INTEGER DEFAULT 0)");
        old.execSQL("CREATE TABLE performance (_id INTEGER PRIMARY KEY AUTOINCREMENT, publication_code TEXT NOT NULL, quiz_id TEXT, score INTEGER)");
        old.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY AUTOINCREMENT, publication_code TEXT NOT NULL, page_id TEXT NOT NULL, "
                + "note TEXT, created INTEGER NOT NULL DEFAULT 7)");
        old.execSQL("CREATE TABLE self_evaluation (_id INTEGER PRIMARY KEY AUTOINCREMENT, publication_code TEXT NOT NULL, page_id TEXT, "
                + "question_number INTEGER, rating INTEGER, is_uploaded INTEGER DEFAULT 0, created INTEGER DEFAULT 3)");
        // 'sci' has version 2 and 'art' has a null version; the sort_title checks below depend on
        // this difference.
        old.execSQL("INSERT INTO publications (code, title, version) VALUES ('sci', 'Science', 2), ('art', 'Art', NULL)");
        old.execSQL("INSERT INTO pagemarks (publication_code, page_id, mark) VALUES ('sci', 'bio/eye.html', 1)");
        old.execSQL("INSERT INTO progress (publication_code, chapter_id, page_id) VALUES ('sci', 'bio', 'bio/eye.html')");
        old.execSQL("INSERT INTO notes (publication_code, page_id, note) VALUES ('sci', 'bio/eye.html', 'Rods')");
        old.execSQL("INSERT INTO self_evaluation (publication_code, page_id, question_number, rating) VALUES ('sci', 'bio/eye.html', 1, 4)");
        old.setVersion(15);
        old.close();

        // Opening through InfoDatabase upgrades the file to version 32.
        assertEquals(32, InfoDatabase.getInstance().getReadableDatabase().getVersion());
        assertEquals("sci\u001f2", text("SELECT sort_title FROM publications WHERE code = 'sci'"));
        assertEquals("art", text("SELECT sort_title FROM publications WHERE code = 'art'"));
        // Upgraded rows get purchase_status 10.
        assertEquals(10, count("SELECT purchase_status FROM publications WHERE code = 'sci'"));
        // The note's old created value, 7, ends up in the new updated column.
        assertEquals("Rods", text("SELECT note FROM notes WHERE updated = 7"));
        assertEquals(1, count("SELECT count(*) FROM pagemarks"));
        assertEquals(1, count("SELECT count(*) FROM progress"));
        // self_evaluation's created value, 3, is carried into updated in the same way.
        assertEquals(3, count("SELECT updated FROM self_evaluation"));
        // Each of the two upgraded publications gets a publication_data_version row at data
        // version 1.
        assertEquals(2, count("SELECT count(*) FROM publication_data_version WHERE data_version = 1"));
    }

    @Test
    public void failedUpgradeStartsAgainFromAnEmptySchema() {
        File path = BearApplication.instance.getDatabasePath("info.db");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        // A version-25 file whose publications table has only two columns makes the upgrade fail.
        // The database is then expected to be recreated from an empty schema, which is why the
        // full insert succeeds and exactly one row exists.
        old.execSQL("CREATE TABLE publications (_id INTEGER PRIMARY KEY, code TEXT)");
        old.setVersion(25);
        old.close();

        insertPublication("sci");
        assertEquals(1, count("SELECT count(*) FROM publications"));
    }

    @Test
    public void aTransactionThatThrowsIsStillEnded() {
        InfoDatabase database = InfoDatabase.getInstance();
        // The callback throws; runInTransaction must pass the exception on and still end the
        // transaction, so the connection isn't left inside one.
        assertThrows(IllegalStateException.class, () -> database.runInTransaction(db -> {
            throw new IllegalStateException();
        }));
        assertEquals(false, database.getWritableDatabase().inTransaction());
    }

    @Test
    public void migrateDataBringsVersion1DataToVersion3() throws Exception {
        // The module supplies the pages and chapters that migrateData checks progress rows
        // against.
        Publication publication = Fixtures.installModule("sci");
        insertPublication("sci");
        SQLiteDatabase db = InfoDatabase.getInstance().getWritableDatabase();
        // The publication is marked as holding version-1 data, the starting point of the
        // migration.
        DataVersionTable.setVersion(db, "sci", 1);
        // 'bio/eye.html' exists in the module and 'bio/gone.html' doesn't; after migration only
        // the first row remains.
        db.execSQL("INSERT INTO progress (publication_code, chapter_id, page_id) VALUES ('sci', 'bio', 'bio/eye.html'), "
                + "('sci', 'bio', 'bio/gone.html')");

        InfoDatabase.migrateData(publication);

        assertEquals(3, count("SELECT data_version FROM publication_data_version WHERE publication_code = 'sci'"));
        assertEquals("bio/eye.html", text("SELECT group_concat(page_id) FROM progress"));
        // progress_sync_num starts at 5 and is cleared by background work, hence the wait rather
        // than a direct read.
        Fixtures.await(() -> count("SELECT progress_sync_num FROM publications") == 0);
    }

    @Test
    public void cleanupDropsOrphansMovesNotesAndConvertsStoredTextsOnce() throws Exception {
        Publication publication = Fixtures.installModule("sci");
        insertPublication("sci");
        SQLiteDatabase db = InfoDatabase.getInstance().getWritableDatabase();
        // Each table gets one row the module knows and one that names a quiz, task or page it
        // doesn't; cleanup must delete the unknown ones in progress, performance, self_evaluation
        // and pagemarks.
        db.execSQL("INSERT INTO progress (publication_code, chapter_id, task_id) VALUES ('sci', 'bio', 'quiz1'), ('sci', 'bio', 'gone')");
        db.execSQL("INSERT INTO performance (publication_code, quiz_id, score, max_score, unsynced_attempts) "
                + "VALUES ('sci', 'quiz1', 1, 5, 1), ('sci', 'gone', 1, 5, 1)");
        db.execSQL("INSERT INTO self_evaluation (publication_code, page_id, question_number, rating) "
                + "VALUES ('sci', 'bio/cell.html', 1, 2), ('sci', 'bio/gone.html', 1, 2)");
        db.execSQL("INSERT INTO pagemarks (publication_code, page_id, mark) VALUES ('sci', 'chem/atom.html', 0), ('sci', 'x/gone', 0)");
        // Notes on missing pages are moved, not dropped: one in a chapter that exists ('chem')
        // goes to chem/atom.html, one in a chapter the module lacks ('physics') goes to
        // bio/cell.html, and one on an existing page stays.
        db.execSQL("INSERT INTO notes (publication_code, page_id, note) VALUES ('sci', 'chem/gone.html', 'chapter'), "
                + "('sci', 'physics/gone.html', 'publication'), ('sci', 'bio/eye.html', 'kept')");
        // A preference keyed "sci:goal_pref" holds an old text; cleanup must copy it into
        // stored_texts under key 'goal' with needs_sync 1 and remove the preference.
        AppPreferences.getSharedPreferences(BearApplication.instance).edit().putString("sci:goal_pref", "Pass").commit();

        InfoDatabase.cleanUpPublication(publication);

        assertEquals("quiz1", text("SELECT group_concat(task_id) FROM progress"));
        assertEquals("quiz1", text("SELECT group_concat(quiz_id) FROM performance"));
        assertEquals("bio/cell.html", text("SELECT group_concat(page_id) FROM self_evaluation"));
        assertEquals("chem/atom.html", text("SELECT group_concat(page_id) FROM pagemarks"));
        assertEquals("chem/atom.html", text("SELECT page_id FROM notes WHERE note = 'chapter'"));
        assertEquals("bio/cell.html", text("SELECT page_id FROM notes WHERE note = 'publication'"));
        assertEquals("bio/eye.html", text("SELECT page_id FROM notes WHERE note = 'kept'"));
        assertEquals("Pass", text("SELECT value FROM stored_texts WHERE key = 'goal' AND needs_sync = 1"));
        assertEquals(false, AppPreferences.getSharedPreferences(BearApplication.instance).contains("sci:goal_pref"));

        // A second cleanup with a new preference value leaves stored_texts at "Pass", so the text
        // is converted only once.
        AppPreferences.getSharedPreferences(BearApplication.instance).edit().putString("sci:goal_pref", "Again").commit();
        InfoDatabase.cleanUpPublication(publication);
        assertEquals("Pass", text("SELECT group_concat(value) FROM stored_texts"));
    }
}
