/*
 * Robolectric tests of the data layer. They read a module's header through ModuleInfo and its
 * pages and chapters through Publication, store and update rows in PublicationDatabase, and write
 * pagemarks, notes, progress and performance. Modules come from the test resources through
 * Fixtures.installModule and library rows through Fixtures.insertPublication. Fixtures.reset()
 * before each test closes the shared database so that each test starts with its own.
 */
package data;

import static app.Fixtures.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.loader.content.AsyncTaskLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import app.Fixtures;
import base.ModuleInfo;
import database.PublicationDatabase;
import publication.Publication;
import uk.co.dalnotra.reader.core.BearApplication;
import util.ModuleFile;

@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {

    @Before
    public void reset() {
        Fixtures.reset();
    }

    @Test
    public void moduleFolderGivesHeaderAndContent() throws Exception {
        Publication publication = Fixtures.installModule("sci");
        ModuleInfo info = ModuleInfo.parse(new ModuleFile(BearApplication.instance, "sci"));
        assertEquals("Science", info.name);
        assertEquals("sci", info.bookCode);
        assertEquals("2", info.version);
        // A module file that doesn't exist parses to a ModuleInfo named "error" rather than
        // throwing.
        assertEquals("error", ModuleInfo.parse(new ModuleFile(BearApplication.instance, "missing")).name);

        assertEquals(2, publication.type);
        // The same page has index 2 for getPage and number 3 from findPage.
        assertEquals("chem/atom.html", publication.getPage(2).id);
        assertEquals(3, publication.findPage("chem/atom.html").number);
        assertEquals("cells", publication.findPage("bio/eye.html").chunk.id);
        assertEquals("bio/cell.html", publication.findChapter("bio").getPageId());
        // Index 3 isn't a page of this module, and a missing chapter code throws the same
        // NotFoundException.
        assertThrows(Publication.NotFoundException.class, () -> publication.getPage(3));
        assertThrows(Publication.NotFoundException.class, () -> publication.findChapter("physics"));
    }

    @Test
    public void publicationsTableStoresLibraryRows() {
        // The table is empty after reset, so hasPublications starts false.
        assertFalse(PublicationDatabase.hasPublications());
        Fixtures.insertPublication("sci", 42L);
        assertTrue(PublicationDatabase.hasPublications());
        Map<String, PublicationDatabase.Publication> all = PublicationDatabase.all();
        PublicationDatabase.Publication row = all.get("sci");
        assertEquals("sci title", row.title);
        assertEquals("sci description", row.description);
        // The row is found again through the download id 42 it was inserted with; an unknown id
        // gives null.
        assertEquals("sci", PublicationDatabase.findByDownloadId(42L).code);
        assertNull(PublicationDatabase.findByDownloadId(7L));

        // After progress is set to 0, prepare() and save() write it back and clear dirty; the
        // stored row keeps serverVersion 2 and completeness 101.
        row.progress = 0;
        row.prepare();
        row.save();
        assertFalse(row.dirty);
        assertEquals(0, count("SELECT progress_metric FROM publications"));
        assertEquals(2, PublicationDatabase.all().get("sci").serverVersion);
        assertEquals(101, count("SELECT completeness FROM publications"));
    }

    @Test
    public void pagemarksNotesProgressAndPerformanceAreStored() throws Exception {
        Publication publication = Fixtures.installModule("sci");
        // Two marks go on the same page by ordinal; removing REVISE must leave only the QUESTION
        // row.
        for (Pagemark.Mark mark : new Pagemark.Mark[]{Pagemark.Mark.REVISE, Pagemark.Mark.QUESTION}) {
            ContentValues values = new ContentValues();
            values.put("publication_code", "sci");
            values.put("page_id", "bio/eye.html");
            values.put("mark", mark.ordinal());
            Pagemark.getInstance().insert("pagemarks", values);
        }
        Pagemark.removeMark("sci", "bio/eye.html", Pagemark.Mark.REVISE.ordinal());
        // Calling loadInBackground directly runs the loader's query synchronously, without a
        // loader manager; column 3 of its cursor holds the mark.
        AsyncTaskLoader<Cursor> loader = (AsyncTaskLoader<Cursor>) Pagemark.createLoader(
                "publication_code = ? AND page_id = ?", new String[]{"sci", "bio/eye.html"});
        try (Cursor cursor = loader.loadInBackground()) {
            assertTrue(cursor.moveToFirst());
            assertEquals(Pagemark.Mark.QUESTION, Pagemark.Mark.fromValue(cursor.getInt(3)));
            assertEquals(1, cursor.getCount());
        }

        // The note has no publication_code; the test expects 'mytext', the first segment of its
        // page path.
        ContentValues note = new ContentValues();
        note.put("page_id", "mytext/story/page.html");
        note.put("note", "Ask");
        NoteDatabase.insert(note);
        assertEquals(1, count("SELECT count(*) FROM notes WHERE publication_code = 'mytext'"));

        // The progress row leaves is_completed unset, and the test expects it stored as 1.
        ContentValues progress = new ContentValues();
        progress.put("publication_code", "sci");
        progress.put("chapter_id", "bio");
        progress.put("task_id", "quiz1");
        ProgressDatabase.getInstance().insert("progress", progress);
        assertEquals(1, count("SELECT count(*) FROM progress WHERE is_completed = 1"));

        // The task runs on the TaskQueue in the background, so the test waits for its single row;
        // the quiz1 score must not exceed its max_score of 5.
        TaskQueue.getInstance().enqueue(new PerformanceDataTask(publication));
        Fixtures.await(() -> count("SELECT count(*) FROM performance") == 1);
        assertTrue(count("SELECT score FROM performance WHERE quiz_id = 'quiz1' AND max_score = 5") <= 5);
    }
}
