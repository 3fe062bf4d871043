/*
 * Reads and writes the publications table through Publication objects, each backed by an array of
 * 35 values in COLUMNS order. query() turns cursor rows into Publication objects. insert() writes
 * the array as a new row. Publication.save() copies the editable fields back into the array and
 * rewrites every column for that code. insert() and save() both notify URI so that observers
 * reload.
 */
package database;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import androidx.activity.result.TableColumns;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import app.database.InfoDatabase;
import uk.co.dalnotra.reader.core.BearApplication;

/**
 * The publications table of info.db: the user's library.
 */
public final class PublicationDatabase {
    /** Notified when a publication is added or saved. */
    public static final Uri URI = Uri.parse("content://uk.org.unitasacademy.publications/publications");

    /** Every column but _id, in table order. */
    private static final String[] COLUMNS = new String[35];

    static {
        // Adding 2 skips _id, which is column 1. COLUMNS[0] is "code" and COLUMNS[34] is
        // "reset_count".
        for (int i = 0; i < COLUMNS.length; i++) {
            COLUMNS[i] = TableColumns.publications(i + 2);
        }
    }

    private static SQLiteDatabase db() {
        return InfoDatabase.getInstance().getWritableDatabase();
    }

    private static Map<String, Publication> query(String selection, String... args) {
        Map<String, Publication> publications = new LinkedHashMap<>();
        // The result is ordered by sort_title, and the LinkedHashMap keeps that order when rows
        // are keyed by code.
        try (Cursor cursor = db().query("publications", COLUMNS, selection, args, null, null, "sort_title")) {
            while (cursor.moveToNext()) {
                Object[] row = new Object[COLUMNS.length];
                for (int i = 0; i < row.length; i++) {
                    // Integer cells become Long, NULL cells become null, and other types are read
                    // as String. number() and the downloadId line then cast the integers to
                    // Number.
                    int type = cursor.getType(i);
                    row[i] = type == Cursor.FIELD_TYPE_INTEGER ? (Object) cursor.getLong(i)
                            : type == Cursor.FIELD_TYPE_NULL ? null : cursor.getString(i);
                }
                Publication publication = new Publication(row);
                // If two rows share a code, the later one replaces the earlier one in the map.
                publications.put(publication.code, publication);
            }
        }
        return publications;
    }

    /** Every publication, by code, in sort_title order. */
    public static Map<String, Publication> all() {
        return query(null);
    }

    public static Publication findByDownloadId(long downloadId) {
        Map<String, Publication> found = query("download_id = ?", String.valueOf(downloadId));
        // Returns the first match in sort_title order, or null when no row has that download id.
        return found.isEmpty() ? null : found.values().iterator().next();
    }

    public static boolean hasPublications() {
        return DatabaseUtils.queryNumEntries(db(), "publications") > 0;
    }

    public static void insert(Publication publication) {
        // The SQL has one ? for each of the 35 columns. publication.row supplies the values in the
        // same order as COLUMNS.
        db().execSQL("INSERT INTO publications (" + TextUtils.join(", ", COLUMNS) + ") VALUES ("
                + TextUtils.join(", ", Collections.nCopies(COLUMNS.length, "?")) + ")", publication.row);
        BearApplication.instance.getContentResolver().notifyChange(URI, null);
    }

    /** A row of the publications table. */
    public static final class Publication {
        public final String code;
        public final String title;
        public final String description;
        public int version;
        public int serverVersion;
        public long downloadId;
        /** The download status; 3 when the publication is loaded. */
        public int state;
        public int progress;
        public boolean dirty;
        private final Object[] row;

        public Publication(String title, String code, String subtitle, String description, int version, int serverVersion,
                long downloadId, int downloadStatus, int progressMetric, int performanceMetric, String purchaseId, String price,
                int purchaseStatus, String longDescription, int progressSyncNum, int performanceSyncNum,
                int selfEvaluationSyncNum, String sortTitle, int textSyncNum, boolean hasConvertedStoredText, int noteSyncNum,
                String statusMessage, int completeness, boolean isFavourite, int favouriteNeedsSyncReason,
                Integer mainTestScore, Long downloadSize, Long installedSize, Long serverLastActive, Long localLastActive,
                Long completedTimestamp, String tags, int localCoverVersion, Integer cpdPoints, int resetCount) {
            // The row follows COLUMNS order, with code first, even though this constructor takes
            // title as its first parameter.
            this(new Object[]{code, title, subtitle, description, version, serverVersion, downloadId, downloadStatus,
                    progressMetric, performanceMetric, purchaseId, price, purchaseStatus, longDescription, progressSyncNum,
                    performanceSyncNum, selfEvaluationSyncNum, sortTitle, textSyncNum, hasConvertedStoredText, noteSyncNum,
                    statusMessage, completeness, isFavourite, favouriteNeedsSyncReason, mainTestScore, downloadSize,
                    installedSize, serverLastActive, localLastActive, completedTimestamp, tags, localCoverVersion, cpdPoints,
                    resetCount});
        }

        /**
         * The array passed in becomes the object's own row, and save() writes its changes into
         * that same array.
         */
        private Publication(Object[] row) {
            this.row = row;
            code = (String) row[0];
            title = (String) row[1];
            description = (String) row[3];
            version = number(row[4]);
            serverVersion = number(row[5]);
            // A NULL download_id becomes -1.
            downloadId = row[6] == null ? -1L : ((Number) row[6]).longValue();
            state = number(row[7]);
            progress = number(row[8]);
        }

        private static int number(Object value) {
            // Maps NULL to -1, so a missing version and a version of -1 cannot be told apart.
            return value == null ? -1 : ((Number) value).intValue();
        }

        /** Marks an update as available: the server has a newer version than the one loaded. */
        public void prepare() {
            // With version 3 loaded, this sets serverVersion to 4. dirty stays true until save()
            // is called.
            serverVersion = version + 1;
            dirty = true;
        }

        /** Writes the row back to the table. */
        public void save() {
            // The editable fields go back into row at the same positions the constructor read them
            // from, so the array holds the current values.
            row[4] = version;
            row[5] = serverVersion;
            row[6] = downloadId;
            row[7] = state;
            row[8] = progress;
            // The arguments are the 35 column values followed by code, which fills the ? in the
            // WHERE clause.
            Object[] args = Arrays.copyOf(row, row.length + 1);
            args[row.length] = code;
            // Joining with " = ?, " and then appending " = ?" gives "code = ?, title = ?, ...,
            // reset_count = ?". Every column is rewritten, code included, with its unchanged
            // value.
            db().execSQL("UPDATE publications SET " + TextUtils.join(" = ?, ", COLUMNS) + " = ? WHERE code = ?", args);
            BearApplication.instance.getContentResolver().notifyChange(URI, null);
            dirty = false;
        }
    }
}
