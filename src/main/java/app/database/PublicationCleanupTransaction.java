/*
 * Reconciles one publication's stored reading data with its current content, as a transaction for
 * InfoDatabase.runInTransaction. For progress, performance, self-evaluation and pagemark rows, it
 * scans the rows with the publication code. It keeps the ids of rows whose table's resolve returns
 * null, closes the cursor, and then deletes those rows by id. Notes that fail to resolve are moved
 * to another page instead of being deleted. Last, texts still kept in shared preferences are
 * copied into stored_texts once, guarded by the has_converted_stored_text flag.
 */
package app.database;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Pair;

import androidx.activity.result.TableColumns;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import publication.Publication;
import app.settings.AppPreferences;
import uk.co.dalnotra.reader.core.BearApplication;

public final class PublicationCleanupTransaction implements InfoDatabase.DatabaseTransaction {
    /**
     * The publication whose code selects the rows and against which each row is resolved.
     */
    public final Publication publication;

    public PublicationCleanupTransaction(Publication publication) {
        this.publication = publication;
    }

    /**
     * Returns true whenever it finishes, so runInTransaction commits. The RuntimeException thrown
     * for a note that cannot be placed ends the transaction without success, which rolls back
     * every step before it.
     */
    @Override
    public final boolean execute(SQLiteDatabase database) {
        ArrayList<Integer> progressIds = new ArrayList<>();
        // Ids are collected while the cursor is open and are deleted only after it closes, so no
        // row is removed from a table still being read. The value at column 0 is taken as the _id
        // that the delete uses.
        Cursor progressCursor = database.query("progress", ProgressTable.COLUMNS, String.format("%s = ?", "publication_code"), new String[]{publication.code}, null, null, null);
        while (progressCursor.moveToNext()) {
            if (ProgressTable.resolve(publication, progressCursor) == null) {
                progressIds.add(Integer.valueOf(progressCursor.getInt(0)));
            }
        }
        progressCursor.close();
        // One compiled DELETE is rebound for each id; an empty list leaves the table untouched.
        SQLiteStatement progressDelete = database.compileStatement(String.format("DELETE FROM %s WHERE %s = ?", "progress", "_id"));
        for (Integer id : progressIds) {
            progressDelete.bindLong(1, id.longValue());
            progressDelete.executeUpdateDelete();
        }
        ArrayList<Integer> performanceIds = new ArrayList<>();
        Cursor performanceCursor = database.query("performance", PerformanceTable.COLUMNS, String.format("%s = ?", "publication_code"), new String[]{publication.code}, null, null, null);
        while (performanceCursor.moveToNext()) {
            if (PerformanceTable.resolve(publication, performanceCursor) == null) {
                performanceIds.add(Integer.valueOf(performanceCursor.getInt(0)));
            }
        }
        performanceCursor.close();
        SQLiteStatement performanceDelete = database.compileStatement(String.format("DELETE FROM %s WHERE %s = ?", "performance", "_id"));
        for (Integer id : performanceIds) {
            performanceDelete.bindLong(1, id.longValue());
            performanceDelete.executeUpdateDelete();
        }
        ArrayList<Integer> selfEvaluationIds = new ArrayList<>();
        Cursor selfEvaluationCursor = database.query("self_evaluation", SelfEvaluationTable.COLUMNS, String.format("%s = ?", "publication_code"), new String[]{publication.code}, null, null, null);
        while (selfEvaluationCursor.moveToNext()) {
            if (SelfEvaluationTable.resolve(publication, selfEvaluationCursor) == null) {
                selfEvaluationIds.add(Integer.valueOf(selfEvaluationCursor.getInt(0)));
            }
        }
        selfEvaluationCursor.close();
        SQLiteStatement selfEvaluationDelete = database.compileStatement(String.format("DELETE FROM %s WHERE %s = ?", "self_evaluation", "_id"));
        for (Integer id : selfEvaluationIds) {
            selfEvaluationDelete.bindLong(1, id.longValue());
            selfEvaluationDelete.executeUpdateDelete();
        }
        ArrayList<Pair<Integer, String>> notePages = new ArrayList<>();
        Cursor noteCursor = database.query("notes", NoteTable.getColumns(), String.format("%s = ?", "publication_code"), new String[]{publication.code}, null, null, null);
        while (noteCursor.moveToNext()) {
            if (NoteTable.resolve(publication, noteCursor) == null) {
                // Notes whose page no longer exists are moved to the first page of their chapter, or of the publication
                String chapterId = noteCursor.getString(2).split("/", 2)[0];
                String pageId;
                try {
                    // The new page is the first page of the chapter's first section; if the
                    // chapter is not found, the publication's first page is used instead.
                    pageId = publication.findChapter(chapterId).sections.get(0).pages.get(0).id;
                } catch (Publication.NotFoundException e) {
                    try {
                        pageId = publication.getPage(0).id;
                    } catch (Publication.NotFoundException e1) {
                        // With no page available, the cursor is closed before the throw, and the
                        // exception makes runInTransaction roll back all earlier deletes.
                        noteCursor.close();
                        throw new RuntimeException();
                    }
                }
                notePages.add(new Pair<>(Integer.valueOf(noteCursor.getInt(0)), pageId));
            }
        }
        noteCursor.close();
        // Updates run after the cursor closes; each pair holds the note's _id and its new page id.
        SQLiteStatement noteUpdate = database.compileStatement(String.format("UPDATE %s SET %s = ? WHERE %s = ?", "notes", "page_id", "_id"));
        for (Pair<Integer, String> pair : notePages) {
            noteUpdate.bindString(1, pair.second);
            noteUpdate.bindLong(2, pair.first.longValue());
            noteUpdate.executeUpdateDelete();
        }
        ArrayList<Integer> pagemarkIds = new ArrayList<>();
        Cursor pagemarkCursor = database.query("pagemarks", PagemarkTable.getColumns(), String.format("%s = ?", "publication_code"), new String[]{publication.code}, null, null, null);
        while (pagemarkCursor.moveToNext()) {
            if (PagemarkTable.resolve(publication, pagemarkCursor) == null) {
                pagemarkIds.add(Integer.valueOf(pagemarkCursor.getInt(0)));
            }
        }
        pagemarkCursor.close();
        SQLiteStatement pagemarkDelete = database.compileStatement(String.format("DELETE FROM %s WHERE %s = ?", "pagemarks", "_id"));
        for (Integer id : pagemarkIds) {
            pagemarkDelete.bindLong(1, id.longValue());
            pagemarkDelete.executeUpdateDelete();
        }
        String publicationCode = publication.code;
        List<Publication.StoredText> storedTexts = publication.storedTexts;
        List<Publication.StoredText> unmodifiableTexts;
        // A null storedTexts list skips the whole conversion and leaves the flag unset.
        if (storedTexts == null) {
            unmodifiableTexts = null;
        } else {
            unmodifiableTexts = Collections.unmodifiableList(storedTexts);
        }
        if (unmodifiableTexts != null) {
            // Finds the publication row through its second column, the same selection the flag
            // update below uses. When no row exists, the texts count as not converted, and the
            // later update changes nothing.
            Cursor query = database.query("publications", new String[]{"has_converted_stored_text"}, TableColumns.publications(2) + " = ?", new String[]{publicationCode}, null, null, null, "1");
            boolean converted;
            try {
                converted = query.moveToFirst() && query.getInt(0) != 0;
            } finally {
                query.close();
            }
            if (!converted) {
                // Moves texts kept in shared preferences into the stored_texts table
                SharedPreferences preferences = AppPreferences.getSharedPreferences(BearApplication.instance);
                SharedPreferences.Editor edit = preferences.edit();
                // The preference key joins the publication code, a colon and the text's
                // preferenceKey: code abc with key answer1 gives abc:answer1. Texts without a
                // preferenceKey, or without a stored value, are skipped and stay in preferences.
                // An empty value is removed without a row being inserted.
                for (Publication.StoredText storedText : unmodifiableTexts) {
                    if (storedText.preferenceKey == null) {
                        continue;
                    }
                    String preferenceKey = publicationCode + ":" + storedText.preferenceKey;
                    String value = preferences.getString(preferenceKey, null);
                    if (value == null) {
                        continue;
                    }
                    if (!value.equals("")) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("publication_code", publicationCode);
                        contentValues.put("key", storedText.key);
                        contentValues.put("value", value);
                        contentValues.put("needs_sync", Integer.valueOf(storedText.needsSync ? 1 : 0));
                        contentValues.putNull("updated");
                        // CONFLICT_IGNORE keeps any existing row for the same publication code and
                        // key, so a value already in stored_texts is not overwritten; updated
                        // stays NULL.
                        database.insertWithOnConflict("stored_texts", null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
                    }
                    edit.remove(preferenceKey);
                }
                // commit writes the removals synchronously, before the flag is set, and they are
                // not part of the database transaction.
                edit.commit();
                String selection = TableColumns.publications(2) + " = ?";
                String[] selectionArgs = {publicationCode};
                ContentValues convertedValues = new ContentValues();
                convertedValues.put("has_converted_stored_text", Integer.valueOf(1));
                // Setting the flag to 1 makes later cleanups of this publication skip the
                // preferences pass.
                database.update("publications", convertedValues, selection, selectionArgs);
            }
        }
        return true;
    }
}
