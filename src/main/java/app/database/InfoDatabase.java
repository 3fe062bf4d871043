/*
 * Manages the app's single SQLite database of per-publication reading data: pagemarks, progress,
 * quiz performance, notes, self-evaluations, stored texts, publication records and tag labels. A
 * lazily created shared instance backs the static helpers. SQLiteOpenHelper calls onCreate for a
 * new file, and onUpgrade when the stored schema number is below 32. onUpgrade walks a chain of
 * one-version steps, and some steps rebuild a table by renaming it, creating the new shape,
 * copying rows and dropping the copy. Separately, migrateData raises one publication's data
 * version in publication_data_version up to 3, and cleanUpPublication runs a cleanup transaction
 * for a publication.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.activity.result.TableColumns;

import publication.Publication;
import uk.co.dalnotra.reader.core.BearApplication;

public final class InfoDatabase extends SQLiteOpenHelper {
    /**
     * Shared instance, set by getInstance on its first call; the static migration and cleanup
     * helpers reach the database only through getInstance.
     */
    public static InfoDatabase instance;

    /**
     * Unit of work for runInTransaction: returning true has its writes committed, and returning
     * false has them rolled back.
     */
    public interface DatabaseTransaction {
        boolean execute(SQLiteDatabase database);
    }

    /**
     * Brings one publication's stored data up to data version 3. The current version is read from
     * publication_data_version. A publication with no row there gets -1 and is left alone, and one
     * already at 3 needs nothing. Otherwise each step runs and its number is written right after
     * it. A publication at 1 runs both steps and ends at 3, while one at 2 runs only the second.
     */
    public static void migrateData(final Publication publication) {
        int dataVersion;
        final SQLiteDatabase writableDatabase = getInstance().getWritableDatabase();
        final String publicationCode = publication.code;
        // publication_code is UNIQUE in this table, so at most one row matches; the limit of 1
        // only stops the read after that row.
        Cursor cursor = writableDatabase.query("publication_data_version", new String[]{"data_version"}, "publication_code = ?", new String[]{publicationCode}, null, null, null, "1");
        try {
            if (cursor.moveToFirst()) {
                dataVersion = cursor.getInt(0);
            } else {
                dataVersion = -1;
            }
        } finally {
            cursor.close();
        }
        if (dataVersion == -1) {
            return;
        }
        if (dataVersion != 3) {
            // An SQLException raised in either step or in its version write is caught here and
            // ends the migration. Versions already written stay, so the next call starts from the
            // last step recorded.
            try {
                if (dataVersion < 2) {
                    // The version-2 step runs inside runInTransaction, so its writes commit or
                    // roll back together; the version row is written afterwards, outside that
                    // transaction.
                    getInstance().runInTransaction(new MigrateToVersion2Transaction(publication));
                    DataVersionTable.setVersion(writableDatabase, publication.code, 2);
                }
                if (dataVersion < 3) {
                    // The version-3 step is run through the task's own execute method and is not
                    // wrapped in runInTransaction here.
                    new MigrateToVersion3Task(publication).execute();
                    DataVersionTable.setVersion(writableDatabase, publication.code, 3);
                }
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Runs one DatabaseTransaction on the writable database and returns its result. The
     * transaction is marked successful only when execute returns true. endTransaction in the
     * finally block then commits, or rolls back if execute returned false or threw; a thrown
     * exception still reaches the caller.
     */
    public final boolean runInTransaction(DatabaseTransaction databaseTransaction) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            boolean successful = databaseTransaction.execute(writableDatabase);
            if (successful) {
                writableDatabase.setTransactionSuccessful();
            }
            return successful;
        } finally {
            writableDatabase.endTransaction();
        }
    }

    /**
     * Inserts one row into the named table on the writable database and returns SQLiteDatabase's
     * result, which is the new row id or -1 on failure.
     */
    public final long insert(String table, ContentValues values) {
        return getWritableDatabase().insert(table, null, values);
    }

    /**
     * IF EXISTS makes this a no-op for an absent table. The name is concatenated straight into the
     * SQL text, so it must be a plain table name, as are the fixed names that dropAllTables
     * passes.
     */
    public static void dropTable(SQLiteDatabase db, String name) {
        db.execSQL("DROP TABLE IF EXISTS " + name + ";");
    }

    /**
     * Drops every table onCreate makes, plus the temporary copies that the upgrade steps create
     * with a _vNN suffix. A rebuild through onCreate therefore starts from an empty schema even if
     * an interrupted upgrade left a copy behind. A table added to onCreate needs a line here too;
     * otherwise its CREATE TABLE, which has no IF NOT EXISTS, fails on the existing table.
     */
    public final void dropAllTables(SQLiteDatabase db) {
        dropTable(db, "pagemarks");
        dropTable(db, "progress");
        dropTable(db, "performance");
        dropTable(db, "notes");
        dropTable(db, "self_evaluation");
        dropTable(db, "stored_texts");
        dropTable(db, "publications");
        dropTable(db, "publication_data_version");
        dropTable(db,"publication_tag_labels");
        dropTable(db, "performance_v16");
        dropTable(db, "progress_v17");
        dropTable(db, "publications_v18");
        dropTable(db, "performance_v20");
        dropTable(db, "publications_v21");
        dropTable(db, "notes_v22");
    }

    /**
     * Builds the instance from the application object on the first call and returns that same
     * object on later calls.
     */
    public static InfoDatabase getInstance() {
        if (instance == null) {
            instance = new InfoDatabase(BearApplication.instance);
        }
        return instance;
    }

    /**
     * Configures the helper for info.db at schema version 32; the file is opened on the first
     * getWritableDatabase. Raising this number makes SQLiteOpenHelper call onUpgrade for existing
     * files, so onUpgrade needs a matching step and onCreate needs the final shape.
     */
    public InfoDatabase(Context context) {
        super(context, "info.db", null, 32);
    }

    /**
     * Creates the version-32 schema for a new file, and also after dropAllTables when onUpgrade
     * rebuilds. Every table except publication_data_version takes its column names from
     * TableColumns by position. Timestamp columns default to strftime('%s','now'), the current
     * Unix time in seconds. CHECK clauses hold the flag columns to 0 or 1.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE pagemarks( " + TableColumns.pagemarks(1) + " INTEGER PRIMARY KEY AUTOINCREMENT, " + TableColumns.pagemarks(2) + " TEXT NOT NULL, " + TableColumns.pagemarks(3) + " TEXT NOT NULL, " + TableColumns.pagemarks(4) + " INTEGER, " + TableColumns.pagemarks(5) + " INTEGER NOT NULL DEFAULT (strftime('%s','now')));");
        // The two UNIQUE pairs allow one progress row per page and one per task within a
        // publication. SQLite treats NULLs as distinct in UNIQUE, so rows with a NULL page or task
        // id do not collide on that pair.
        db.execSQL("CREATE TABLE progress ( " + TableColumns.progress(1) + " INTEGER PRIMARY KEY AUTOINCREMENT, " + TableColumns.progress(2) + " TEXT NOT NULL, " + TableColumns.progress(3) + " TEXT NOT NULL, " + TableColumns.progress(4) + " TEXT NULL, " + TableColumns.progress(5) + " TEXT NULL, " + TableColumns.progress(6) + " INTEGER NOT NULL CHECK (" + TableColumns.progress(6) + " IN (0, 1)) DEFAULT 1, " + TableColumns.progress(7) + " INTEGER NOT NULL CHECK (" + TableColumns.progress(7) + " IN (0, 1)) DEFAULT 0, " + TableColumns.progress(8) + " INTEGER NOT NULL DEFAULT (strftime('%s','now')), UNIQUE(" + TableColumns.progress(2) + ", " + TableColumns.progress(4) + "), UNIQUE(" + TableColumns.progress(2) + ", " + TableColumns.progress(5) + "));");
        // UNIQUE on the second and third columns keeps a single performance row for each pair, the
        // rule that upgradeFrom20 introduces for upgraded files.
        db.execSQL("CREATE TABLE performance ( " + TableColumns.performance(1) + " INTEGER PRIMARY KEY AUTOINCREMENT, " + TableColumns.performance(2) + " TEXT NOT NULL, " + TableColumns.performance(3) + " TEXT NOT NULL, " + TableColumns.performance(4) + " INTEGER NOT NULL, " + TableColumns.performance(5) + " INTEGER NOT NULL, " + TableColumns.performance(6) + " INTEGER NOT NULL, " + TableColumns.performance(7) + " INTEGER NULL, " + TableColumns.performance(8) + " INTEGER NOT NULL CHECK (" + TableColumns.performance(8) + " IN (0, 1)) DEFAULT 0, UNIQUE(" + TableColumns.performance(2) + ", " + TableColumns.performance(3) + "));");
        db.execSQL("CREATE TABLE notes (" + TableColumns.notes(1) + " INTEGER PRIMARY KEY AUTOINCREMENT," + TableColumns.notes(2) + " TEXT NOT NULL, " + TableColumns.notes(3) + " TEXT NOT NULL," + TableColumns.notes(4) + " TEXT," + TableColumns.notes(5) + " INTEGER NOT NULL DEFAULT (strftime('%s','now')), " + TableColumns.notes(6) + " INTEGER NULL, " + TableColumns.notes(7) + " INTEGER NOT NULL CHECK (" + TableColumns.notes(7) + " IN (0, 1)) DEFAULT 1, " + TableColumns.notes(8) + " INTEGER NULL UNIQUE);");
        // The fourth self-evaluation column must be positive and the fifth must lie from 1 to 5;
        // SQLite rejects an insert or update that breaks either CHECK.
        db.execSQL("CREATE TABLE self_evaluation ( " + TableColumns.selfEvaluation(1) + " INTEGER PRIMARY KEY AUTOINCREMENT, " + TableColumns.selfEvaluation(2) + " TEXT NOT NULL, " + TableColumns.selfEvaluation(3) + " TEXT NOT NULL, " + TableColumns.selfEvaluation(4) + " INTEGER NOT NULL CHECK (" + TableColumns.selfEvaluation(4) + " > 0), " + TableColumns.selfEvaluation(5) + " INTEGER NOT NULL CHECK (" + TableColumns.selfEvaluation(5) + " > 0 AND " + TableColumns.selfEvaluation(5) + " < 6), " + TableColumns.selfEvaluation(6) + " INTEGER NOT NULL CHECK (" + TableColumns.selfEvaluation(6) + " IN (0, 1)) DEFAULT 0, " + TableColumns.selfEvaluation(7) + " INTEGER NOT NULL DEFAULT (strftime('%s','now'))," + TableColumns.selfEvaluation(8) + " INTEGER NULL,UNIQUE(" + TableColumns.selfEvaluation(2) + ", " + TableColumns.selfEvaluation(3) + ", " + TableColumns.selfEvaluation(4) + "));");
        // The literal limits here are the same ones the ALTER TABLE steps in onUpgrade add. These
        // include 201 to 203 with default 201, 0 to 100 on a nullable column, and default 101. A
        // new file and an upgraded file therefore accept the same values.
        db.execSQL("CREATE TABLE publications ( " + TableColumns.publications(1) + " INTEGER PRIMARY KEY AUTOINCREMENT, " + TableColumns.publications(2) + " TEXT NOT NULL UNIQUE, " + TableColumns.publications(3) + " TEXT NOT NULL, " + TableColumns.publications(4) + " TEXT NULL, " + TableColumns.publications(5) + " TEXT NULL, " + TableColumns.publications(6) + " INTEGER NULL, " + TableColumns.publications(7) + " INTEGER NULL, " + TableColumns.publications(8) + " INTEGER NULL, " + TableColumns.publications(9) + " INTEGER NULL, " + TableColumns.publications(10) + " INTEGER NULL, " + TableColumns.publications(11) + " INTEGER NULL," + TableColumns.publications(12) + " TEXT NULL," + TableColumns.publications(13) + " TEXT NULL," + TableColumns.publications(14) + " INTEGER NOT NULL," + TableColumns.publications(15) + " TEXT NULL," + TableColumns.publications(16) + " INTEGER NOT NULL DEFAULT 0," + TableColumns.publications(17) + " INTEGER NOT NULL DEFAULT 0," + TableColumns.publications(18) + " INTEGER NOT NULL DEFAULT 0, " + TableColumns.publications(19) + " TEXT NOT NULL, " + TableColumns.publications(20) + " INTEGER NOT NULL DEFAULT 0, " + TableColumns.publications(21) + " INTEGER NOT NULL CHECK (" + TableColumns.publications(21) + " IN (0, 1)) DEFAULT 0," + TableColumns.publications(22) + " INTEGER NOT NULL DEFAULT 0, " + TableColumns.publications(23) + " TEXT NULL, " + TableColumns.publications(24) + " INTEGER NOT NULL DEFAULT 101," + TableColumns.publications(25) + " INTEGER NOT NULL CHECK (" + TableColumns.publications(25) + " IN (0, 1)) DEFAULT 0," + TableColumns.publications(26) + " INTEGER NOT NULL CHECK (" + TableColumns.publications(26) + " IN (201, 202, 203)) DEFAULT 201, " + TableColumns.publications(27) + " INTEGER NULL CHECK (" + TableColumns.publications(27) + " >= 0 AND " + TableColumns.publications(27) + " <= 100), " + TableColumns.publications(28) + " INTEGER NULL, " + TableColumns.publications(29) + " INTEGER NULL, " + TableColumns.publications(30) + " INTEGER NULL, " + TableColumns.publications(31) + " INTEGER NULL, " + TableColumns.publications(32) + " INTEGER NULL, " + TableColumns.publications(33) + " TEXT NULL, " + TableColumns.publications(34) + " INTEGER NOT NULL DEFAULT 0 CHECK (" + TableColumns.publications(34) + " >= 0), " + TableColumns.publications(35) + " INTEGER NULL CHECK (" + TableColumns.publications(35) + " > 0), " + TableColumns.publications(36) + " INTEGER NOT NULL DEFAULT 0 CHECK (" + TableColumns.publications(36) + " >= 0));");
        // Written with literal column names rather than TableColumns. It is the same statement
        // upgradeFrom16 runs, and migrateData reads this table.
        db.execSQL("CREATE TABLE publication_data_version (_id INTEGER PRIMARY KEY AUTOINCREMENT, publication_code TEXT NOT NULL UNIQUE, data_version INTEGER NOT NULL);");
        db.execSQL("CREATE TABLE stored_texts (" + TableColumns.storedTexts(1) + " INTEGER PRIMARY KEY AUTOINCREMENT, " + TableColumns.storedTexts(2) + " TEXT NOT NULL, " + TableColumns.storedTexts(3) + " TEXT NOT NULL, " + TableColumns.storedTexts(4) + " TEXT NULL, " + TableColumns.storedTexts(5) + " INTEGER NULL, " + TableColumns.storedTexts(6) + " INTEGER NOT NULL CHECK (" + TableColumns.storedTexts(6) + " IN (0, 1)) DEFAULT 0, UNIQUE(" + TableColumns.storedTexts(2) + ", " + TableColumns.storedTexts(3) + "));");
        TagLabelRepository tagLabelRepository = TagLabels.instance;
        db.execSQL("CREATE TABLE publication_tag_labels (" + TableColumns.tagLabels(1) + " INTEGER PRIMARY KEY AUTOINCREMENT, " + TableColumns.tagLabels(2) + " TEXT NOT NULL UNIQUE, " + TableColumns.tagLabels(3) + " TEXT NOT NULL," + TableColumns.tagLabels(4) + " INTEGER NOT NULL);");
    }

    /**
     * Upgrades an existing file from oldVersion to 32. Each if handles one version and moves
     * oldVersion on to the next, so control falls through from any start: a file at 29 runs the
     * 29, 30 and 31 steps in order. Below 15 the schema is rebuilt from scratch, and oldVersion
     * jumps to 32 so no later step matches. Any SQLException drops all tables and rebuilds them,
     * discarding the stored rows.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            if (oldVersion < 15) {
                dropAllTables(db);
                onCreate(db);
                oldVersion = 32;
            }
            if (oldVersion == 15) {
                oldVersion = 16;
            }
            if (oldVersion == 16) {
                upgradeFrom16(db);
                oldVersion = 17;
            }
            if (oldVersion == 17) {
                oldVersion = 18;
                // The rebuild pattern: rename the old table, create the new shape, copy the rows
                // across, then drop the copy. Here it adds the two UNIQUE constraints. If existing
                // rows hold a duplicate pair, the copy fails and the catch rebuilds the whole
                // schema.
                db.execSQL("ALTER TABLE progress RENAME TO progress_v17");
                db.execSQL("CREATE TABLE progress ( _id INTEGER PRIMARY KEY AUTOINCREMENT, publication_code TEXT NOT NULL, chapter_id TEXT NOT NULL, page_id TEXT NULL, task_id TEXT NULL, is_completed INTEGER NOT NULL CHECK (is_completed IN (0, 1)) DEFAULT 1, is_uploaded INTEGER NOT NULL CHECK (is_uploaded IN (0, 1)) DEFAULT 0, created INTEGER NOT NULL DEFAULT (strftime('%s','now')), UNIQUE(publication_code, page_id), UNIQUE(publication_code, task_id));");
                db.execSQL("INSERT INTO progress (_id, publication_code, chapter_id, page_id, task_id, is_completed, is_uploaded, created) SELECT _id, publication_code, chapter_id, page_id, task_id, is_completed, is_uploaded, created FROM progress_v17;");
                db.execSQL("DROP TABLE progress_v17");
            }
            if (oldVersion == 18) {
                oldVersion = 19;
                db.execSQL("ALTER TABLE publications RENAME TO publications_v18");
                db.execSQL("CREATE TABLE publications ( _id INTEGER PRIMARY KEY AUTOINCREMENT, code TEXT NOT NULL UNIQUE, title TEXT NOT NULL, subtitle TEXT NULL, description TEXT NULL, version INTEGER NULL, server_version INTEGER NULL, download_id INTEGER NULL, download_status INTEGER NULL, progress_metric INTEGER NULL, performance_metric INTEGER NULL,purchase_id TEXT NULL,price TEXT NULL,purchase_status INTEGER NOT NULL);");
                // Existing rows get NULL purchase_id and NULL price, and purchase_status 10,
                // because the new NOT NULL column has no default.
                db.execSQL("INSERT INTO publications (_id, code, title, subtitle, description, version, server_version, download_id, download_status, progress_metric, performance_metric, purchase_id, price, purchase_status) SELECT _id, code, title, subtitle, description, version, server_version, download_id, download_status, progress_metric, performance_metric, NULL, NULL, 10 FROM publications_v18;");
                db.execSQL("DROP TABLE publications_v18");
            }
            if (oldVersion == 19) {
                oldVersion = 20;
                db.execSQL("ALTER TABLE publications ADD COLUMN long_description TEXT NULL;");
            }
            if (oldVersion == 20) {
                upgradeFrom20(db);
                oldVersion = 21;
            }
            if (oldVersion == 21) {
                oldVersion = 22;
                db.execSQL("ALTER TABLE publications RENAME TO publications_v21");
                db.execSQL("CREATE TABLE publications ( _id INTEGER PRIMARY KEY AUTOINCREMENT, code TEXT NOT NULL UNIQUE, title TEXT NOT NULL, subtitle TEXT NULL, description TEXT NULL, version INTEGER NULL, server_version INTEGER NULL, download_id INTEGER NULL, download_status INTEGER NULL, progress_metric INTEGER NULL, performance_metric INTEGER NULL,purchase_id TEXT NULL,price TEXT NULL,purchase_status INTEGER NOT NULL,long_description TEXT NULL,progress_sync_num INTEGER NOT NULL DEFAULT 0,performance_sync_num INTEGER NOT NULL DEFAULT 0,self_evaluation_sync_num INTEGER NOT NULL DEFAULT 0, sort_title TEXT NOT NULL);");
                // sort_title is NOT NULL with no default, so each copied row gets code, then the
                // first bound argument, then version. When version is NULL that concatenation is
                // NULL, and COALESCE uses the second bound argument instead.
                db.execSQL("INSERT INTO publications (_id, code, title, subtitle, description, version, server_version, download_id, download_status, progress_metric, performance_metric, purchase_id, price, purchase_status, long_description, progress_sync_num, performance_sync_num, self_evaluation_sync_num, sort_title) SELECT _id, code, title, subtitle, description, version, server_version, download_id, download_status, progress_metric, performance_metric, purchase_id, price, purchase_status, long_description, progress_sync_num, performance_sync_num, self_evaluation_sync_num, code || COALESCE(? || version, ?) FROM publications_v21;", new String[]{"\u001f", ""});
                db.execSQL("DROP TABLE publications_v21");
            }
            if (oldVersion == 22) {
                upgradeFrom22(db);
                oldVersion = 23;
            }
            if (oldVersion == 23) {
                oldVersion = 24;
                db.execSQL("ALTER TABLE publications ADD COLUMN status_message TEXT NULL;");
            }
            if (oldVersion == 24) {
                oldVersion = 25;
                // SQLite needs a default to add a NOT NULL column to a table that already has
                // rows; 101 is the same default onCreate uses.
                db.execSQL("ALTER TABLE publications ADD COLUMN completeness INTEGER NOT NULL DEFAULT 101");
            }
            if (oldVersion == 25) {
                oldVersion = 26;
                db.execSQL("ALTER TABLE performance ADD COLUMN score_needs_sync INTEGER NOT NULL CHECK (score_needs_sync IN (0, 1)) DEFAULT 0");
                // Flags rows with more than one unsynced attempt. For example, unsynced_attempts 2
                // sets the flag to 1, while 1 or 0 leaves the default 0.
                db.execSQL("UPDATE performance SET score_needs_sync = 1 WHERE unsynced_attempts > 1");
            }
            if (oldVersion == 26) {
                oldVersion = 27;
                db.execSQL("ALTER TABLE publications ADD COLUMN is_favourite INTEGER NOT NULL CHECK (is_favourite IN (0, 1)) DEFAULT 0");
                db.execSQL("ALTER TABLE publications ADD COLUMN favourite_needs_sync_reason INTEGER NOT NULL CHECK (favourite_needs_sync_reason IN (201, 202, 203)) DEFAULT 201");
            }
            if (oldVersion == 27) {
                oldVersion = 28;
                db.execSQL("ALTER TABLE publications ADD COLUMN main_test_score INTEGER NULL CHECK (main_test_score >= 0 AND main_test_score <= 100)");
            }
            if (oldVersion == 28) {
                oldVersion = 29;
                db.execSQL("ALTER TABLE publications ADD COLUMN download_size INTEGER NULL");
                db.execSQL("ALTER TABLE publications ADD COLUMN installed_size INTEGER NULL");
                db.execSQL("ALTER TABLE publications ADD COLUMN server_last_active INTEGER NULL");
                db.execSQL("ALTER TABLE publications ADD COLUMN local_last_active INTEGER NULL");
                db.execSQL("ALTER TABLE publications ADD COLUMN completed_timestamp INTEGER NULL");
                db.execSQL("ALTER TABLE publications ADD COLUMN tags TEXT NULL");
                // Upgraded files get the tag label table here; new files get it from onCreate.
                db.execSQL("CREATE TABLE publication_tag_labels (_id INTEGER PRIMARY KEY AUTOINCREMENT, tag_code TEXT NOT NULL UNIQUE, tag_label TEXT NOT NULL,tag_order INTEGER NOT NULL);");

            }
            if (oldVersion == 29) {
                oldVersion = 30;
                db.execSQL("ALTER TABLE publications ADD COLUMN local_cover_version INTEGER NOT NULL DEFAULT 0 CHECK (local_cover_version >= 0)");
            }
            if (oldVersion == 30) {
                oldVersion = 31;
                db.execSQL("ALTER TABLE publications ADD COLUMN cpd_points INTEGER NULL CHECK (cpd_points > 0)");
            }
            if (oldVersion == 31) {
                // This final step does not advance oldVersion. A step added after it would run
                // only if oldVersion were moved on here first.
                db.execSQL("ALTER TABLE publications ADD COLUMN reset_count INTEGER NOT NULL DEFAULT 0 CHECK (reset_count >= 0)");
            }
        } catch (SQLException e) {
            dropAllTables(db);
            onCreate(db);
        }
    }

    /**
     * Upgrades from version 16 to 17. It gives performance a new, empty shape and keeps the old
     * rows in performance_v16. It then creates publication_data_version and gives data version 1
     * to every publication code found in publications or in any per-publication table. INSERT OR
     * IGNORE against the UNIQUE publication_code keeps one row per code, so a code found in
     * several tables is recorded once.
     */
    public final void upgradeFrom16(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE performance RENAME TO performance_v16");
        db.execSQL("CREATE TABLE performance ( _id INTEGER PRIMARY KEY AUTOINCREMENT, publication_code TEXT NOT NULL, quiz_id TEXT NOT NULL, score INTEGER NOT NULL, max_score INTEGER NOT NULL, created INTEGER NOT NULL DEFAULT (strftime('%s','now')), is_uploaded INTEGER NOT NULL CHECK (is_uploaded IN (0, 1)) DEFAULT 0);");
        db.execSQL("CREATE TABLE publication_data_version (_id INTEGER PRIMARY KEY AUTOINCREMENT, publication_code TEXT NOT NULL UNIQUE, data_version INTEGER NOT NULL);");
        db.execSQL("INSERT OR IGNORE into publication_data_version (publication_code, data_version) SELECT code, 1 FROM publications");
        db.execSQL("INSERT OR IGNORE into publication_data_version (publication_code, data_version) SELECT DISTINCT publication_code, 1 FROM pagemarks");
        db.execSQL("INSERT OR IGNORE into publication_data_version (publication_code, data_version) SELECT DISTINCT publication_code, 1 FROM progress");
        db.execSQL("INSERT OR IGNORE into publication_data_version (publication_code, data_version) SELECT DISTINCT publication_code, 1 FROM performance");
        db.execSQL("INSERT OR IGNORE into publication_data_version (publication_code, data_version) SELECT DISTINCT publication_code, 1 FROM performance_v16");
        db.execSQL("INSERT OR IGNORE into publication_data_version (publication_code, data_version) SELECT DISTINCT publication_code, 1 FROM notes");
        db.execSQL("INSERT OR IGNORE into publication_data_version (publication_code, data_version) SELECT DISTINCT publication_code, 1 FROM self_evaluation");
    }

    /**
     * Upgrades from version 20 to 21. It adds per-publication sync counters and collapses
     * performance to one row per publication and quiz.
     */
    public final void upgradeFrom20(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE publications ADD COLUMN progress_sync_num INTEGER NOT NULL DEFAULT 0;");
        db.execSQL("ALTER TABLE publications ADD COLUMN performance_sync_num INTEGER NOT NULL DEFAULT 0;");
        db.execSQL("ALTER TABLE publications ADD COLUMN self_evaluation_sync_num INTEGER NOT NULL DEFAULT 0;");
        db.execSQL("ALTER TABLE performance RENAME TO performance_v20;");
        db.execSQL("CREATE TABLE performance ( _id INTEGER PRIMARY KEY AUTOINCREMENT, publication_code TEXT NOT NULL, quiz_id TEXT NOT NULL, score INTEGER NOT NULL, max_score INTEGER NOT NULL, unsynced_attempts INTEGER NOT NULL, updated INTEGER NULL,UNIQUE(publication_code, quiz_id));");
        // The inner query groups attempts by publication and quiz, counts the attempts not yet
        // uploaded and takes the highest _id. The join then copies the scores of that latest row.
        // For example, attempts with _id 4, 7 and 9 and is_uploaded 1, 0 and 0 give one row. That
        // row has row 9's score and max_score, row 9's created as updated, and unsynced_attempts
        // 2.
        db.execSQL("INSERT INTO performance (publication_code, quiz_id, score, max_score, unsynced_attempts, updated) SELECT publication_code, quiz_id, score, max_score, unsynced_attempts, created FROM (SELECT sum(1 - is_uploaded) AS unsynced_attempts, max(_id) AS last_record FROM performance_v20 GROUP BY publication_code, quiz_id) performance_lr INNER JOIN performance_v20 AS performance_scores ON (performance_lr.last_record = performance_scores._id);");
        db.execSQL("DROP TABLE performance_v20");
        db.execSQL("ALTER TABLE self_evaluation ADD COLUMN updated INTEGER NULL;");
        // Existing self-evaluations take their creation time as the new updated value.
        db.execSQL("UPDATE self_evaluation SET updated = created");
    }

    /**
     * Upgrades from version 22 to 23. It adds stored_texts, more sync counters and the
     * has_converted_stored_text flag, which PublicationCleanupTransaction checks before moving
     * texts out of shared preferences. It also rebuilds notes with update and sync columns.
     */
    public final void upgradeFrom22(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE stored_texts (_id INTEGER PRIMARY KEY AUTOINCREMENT, publication_code TEXT NOT NULL, key TEXT NOT NULL, value TEXT NULL, updated INTEGER NULL, needs_sync INTEGER NOT NULL CHECK (needs_sync IN (0, 1)) DEFAULT 0, UNIQUE(publication_code, key));");
        db.execSQL("ALTER TABLE publications ADD COLUMN text_sync_num INTEGER NOT NULL DEFAULT 0;");
        db.execSQL("ALTER TABLE publications ADD COLUMN has_converted_stored_text INTEGER NOT NULL CHECK (has_converted_stored_text IN (0, 1)) DEFAULT 0;");
        db.execSQL("ALTER TABLE publications ADD COLUMN note_sync_num INTEGER NOT NULL DEFAULT 0;");
        db.execSQL("ALTER TABLE notes RENAME TO notes_v22");
        db.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY AUTOINCREMENT, publication_code TEXT NOT NULL, page_id TEXT NOT NULL, note TEXT, created INTEGER NOT NULL DEFAULT (strftime('%s','now')), updated INTEGER NULL, needs_sync INTEGER NOT NULL CHECK (needs_sync IN (0, 1)) DEFAULT 1, server_id INTEGER NULL UNIQUE );");
        // Copied notes take created as updated, the default needs_sync of 1 and a NULL server_id.
        // _id is not listed, so AUTOINCREMENT assigns the copied notes new ids.
        db.execSQL("INSERT INTO notes (publication_code, page_id, note, created, updated) SELECT publication_code, page_id, note, created, created AS updated FROM notes_v22");
        db.execSQL("DROP TABLE notes_v22");
    }

    /**
     * Runs on the shared instance inside runInTransaction, so the cleanup's deletes, note moves
     * and flag update commit or roll back together.
     */
    public static void cleanUpPublication(final Publication publication) {
        getInstance().runInTransaction(new PublicationCleanupTransaction(publication));
    }
}
