/*
 * Exercises ReaderActivity under Robolectric on an installed "sci" module: opening from the
 * details screen, the developer menu, the pagemark dialog and the periodic sync schedule.
 * openTheReader prepares the module, a login session and a publication_data_version row set to 1,
 * then builds and resumes a reader once per test; each test works on that controller and activity.
 * Menu actions go through select, which calls onOptionsItemSelected directly and then drains the
 * main looper so that posted work has run before the assertions. Database effects are read back
 * with Fixtures.count and Fixtures.text, and sync requests through ShadowContentResolver for the
 * session's account.
 */
package uk.co.dalnotra.reader.ui.reader;

import static app.Fixtures.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import account.AccountHelper;
import app.Fixtures;
import app.database.InfoDatabase;
import app.reader.devtools.PagemarkDialogFragment;
import data.Pagemark;
import session.LoginSession;
import uk.co.dalnotra.reader.core.BearApplication;
import uk.co.dalnotra.reader.ui.library.PublicationDetailsActivity;
import uk.org.unitasacademy.R;
import util.ModuleFile;

@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {
    /**
     * The controller is kept beside the activity so that a test can drive later lifecycle steps,
     * such as pause, after setup.
     */
    private ActivityController<ReaderActivity> controller;
    private ReaderActivity reader;

    @Before
    public void openTheReader() throws Exception {
        // These steps come before buildActivity(...).setup() so the reader finds the module, the
        // signed-in session and the seeded version row when it is created and resumed.
        Fixtures.reset();
        Fixtures.installModule("sci");
        LoginSession.begin(BearApplication.instance);
        InfoDatabase.getInstance().getWritableDatabase().execSQL(
                "INSERT INTO publication_data_version (publication_code, data_version) VALUES ('sci', 1)");
        controller = Robolectric.buildActivity(ReaderActivity.class, new Intent().putExtra("pubcode", "sci")).setup();
        reader = controller.get();
    }

    /**
     * Idles the main looper so that a dialog shown by posted work exists, then reads the standard
     * message view of the latest dialog; it throws NullPointerException if no dialog was ever
     * shown.
     */
    private String dialogText() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Calls the handler directly with a RoboMenuItem that carries only the id, so no real menu or
     * toolbar is needed.
     */
    private void select(int id) {
        reader.onOptionsItemSelected(new RoboMenuItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Asserts that the most recent request's force extra matches forced, and returns the total
     * number of sync requests so far; when forced is false the check also passes if the extra is
     * absent, because getBoolean then defaults to false.
     */
    private int syncs(boolean forced) {
        Account account = AccountHelper.getAccount(reader);
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, reader.getString(R.string.stub_provider_authority));
        assertEquals(forced, status.syncExtras.getBoolean("force"));
        return status.syncRequests;
    }

    @Test
    public void detailsReadButtonOpensTheReaderOnItsFirstPageWithMigratedData() {
        // Only the details screen is built here, and Robolectric records the ReaderActivity intent
        // without starting it, so the reader assertions below check the activity that
        // openTheReader opened with the same pubcode.
        Fixtures.insertPublication("sci", -1);
        PublicationDetailsActivity details = Robolectric.buildActivity(PublicationDetailsActivity.class,
                new Intent().putExtra("pubcode", "sci")).setup().get();
        details.findViewById(R.id.details_read).performClick();
        Intent open = shadowOf(details).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("sci", open.getStringExtra("pubcode"));

        // The reader is expected to open on the module's first page: its id, its title as the
        // activity title, and its HTML passed to the WebView through loadDataWithBaseURL.
        assertEquals("bio/cell.html", reader.currentPage.id);
        assertEquals("Cells", reader.getTitle().toString());
        assertEquals("<p>Cells are small.</p>", shadowOf(reader.webView).getLastLoadDataWithBaseURL().data);
        // This is read against the version row seeded as 1 before setup; expecting 3 here is what
        // shows the data was migrated while the reader opened.
        assertEquals(3, count("SELECT data_version FROM publication_data_version"));
    }

    @Test
    public void developerMenuItemsDoTheirJobsAndTheMenuHidesItself() throws Exception {
        select(R.id.reader_devel_menu_enable_webview_inspector);
        assertEquals("WebView inspector enabled", ShadowToast.getTextOfLatestToast());
        select(R.id.reader_devel_menu_dump_fragment_manager);
        assertEquals("See logcat for fragment-manager debug info", ShadowToast.getTextOfLatestToast());
        // Each fake-data action runs twenty times; the checks below ask only for some rows, except
        // progress, which must hold exactly one task id, quiz1, however many times its action
        // runs.
        for (int i = 0; i < 20; i++) {
            select(R.id.reader_devel_menu_add_fake_notes);
            select(R.id.reader_devel_menu_add_fake_pagemarks);
            select(R.id.reader_devel_menu_add_fake_progress);
        }
        assertTrue(count("SELECT count(*) FROM notes WHERE publication_code = 'sci' AND needs_sync = 1") > 0);
        assertTrue(count("SELECT count(*) FROM pagemarks WHERE page_id IN ('bio/cell.html', 'chem/atom.html')") > 0);
        assertEquals("quiz1", Fixtures.text("SELECT group_concat(task_id) FROM progress"));
        select(R.id.reader_devel_menu_add_fake_performance);
        // Fake performance data is not checked straight after select; the test waits until exactly
        // one row exists.
        Fixtures.await(() -> count("SELECT count(*) FROM performance") == 1);
        select(R.id.reader_devel_menu_debug_add_all_fake_data);

        select(R.id.reader_devel_menu_show_display_stats);
        // 160 is Robolectric's default medium density, so the stats dialog reports that value with
        // grade offset 0.
        assertTrue(dialogText().contains("Density DPI: 160 (medium)\nGrade offset: 0"));
        select(R.id.reader_devel_menu_show_buildinfo);
        assertTrue(dialogText().contains("Publication code: sci\nModule version: 2\n\nModule revision info: \nr7"));
        select(R.id.reader_devel_menu_show_current_page);
        // The current-page dialog gives the chapter, chunk and page number for bio/cell.html, the
        // page the reader opened on.
        assertEquals("chapter: bio\nchunk: cells\npage: 1", dialogText());
        select(R.id.reader_devel_menu_font_demo);
        assertTrue(((DialogFragment) reader.getSupportFragmentManager().findFragmentByTag("fontdemo")).getDialog().isShowing());

        // Syncing tracking data adds exactly one forced request to the count taken just before.
        int before = syncs(true);
        select(R.id.reader_devel_menu_sync_tracking_data);
        assertEquals(before + 1, syncs(true));
        // This row is inserted so the clean action has something to remove, which the count after
        // the clean confirms.
        InfoDatabase.getInstance().getWritableDatabase().execSQL(
                "INSERT INTO pagemarks (publication_code, page_id, mark) VALUES ('sci', 'gone/page.html', 1)");
        select(R.id.reader_devel_menu_clean_publication_data);
        assertEquals("Cleaned publication data for sci", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("SELECT count(*) FROM pagemarks WHERE page_id = 'gone/page.html'"));
        select(R.id.reader_devel_menu_copy_db);
        // The database copy is expected as a file named info.db in the module directory.
        assertTrue(new File(ModuleFile.directory(reader), "info.db").isFile());

        // A PopupMenu supplies a real Menu to pass to onCreateOptionsMenu; the same menu is filled
        // again after hide_self, after which the developer submenu is gone but the pagemarks item
        // remains.
        Menu menu = new PopupMenu(reader, reader.webView).getMenu();
        reader.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.reader_devel_menu_hide_self));
        select(R.id.reader_devel_menu_hide_self);
        reader.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.reader_menu_devel));
        assertNotNull(menu.findItem(R.id.reader_menu_pagemarks));
    }

    /**
     * Shows the dialog for the given page id under the tag pagemarks and idles the looper, so the
     * dialog has been created before the caller reads it.
     */
    private PagemarkDialogFragment showPagemarks(String pageId) throws Exception {
        PagemarkDialogFragment dialog = new PagemarkDialogFragment();
        Bundle args = new Bundle();
        args.putString("page_id", pageId);
        dialog.setArguments(args);
        dialog.show(reader.getSupportFragmentManager(), "pagemarks");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void pagemarkDialogShowsThePageMarksAndATapTogglesOne() throws Exception {
        // Mark value 1, stored for the opening page, is what the dialog must show as REVISE.
        InfoDatabase.getInstance().getWritableDatabase().execSQL(
                "INSERT INTO pagemarks (publication_code, page_id, mark) VALUES ('sci', 'bio/cell.html', 1)");
        select(R.id.reader_menu_pagemarks);
        PagemarkDialogFragment dialog = (PagemarkDialogFragment) reader.getSupportFragmentManager().findFragmentByTag("pagemarks");
        // The selection is filled in after the dialog is shown, so the test waits for REVISE
        // before reading the list.
        Fixtures.await(() -> dialog.adapter.selected.contains(Pagemark.Mark.REVISE));
        ListView list = ((AlertDialog) dialog.getDialog()).getListView();
        // Four marks are listed; row 1 is Revise, with its icon and the selected-item colour as
        // background because that mark is stored, while the unselected row 0 has no background.
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Revise", ((TextView) row.findViewById(R.id.mark_list_item_text)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.mark_list_item_icon)).getDrawable());
        assertEquals(reader.getColor(R.color.material_selected_item), ((ColorDrawable) row.getBackground()).getColor());
        assertNull(list.getAdapter().getView(0, null, list).getBackground());

        // Tapping the selected mark deletes its row from the table rather than only changing the
        // value.
        shadowOf(list).performItemClick(1);
        assertEquals(0, count("SELECT count(*) FROM pagemarks"));
        shadowOf(((AlertDialog) showPagemarks("bio/cell.html").getDialog()).getListView()).performItemClick(0);
        assertEquals(0, count("SELECT mark FROM pagemarks WHERE page_id = 'bio/cell.html'"));

        // For a page id that matches nothing, the dialog is no longer added once the looper has
        // idled.
        assertFalse(showPagemarks("no/such/page.html").isAdded());
    }

    @Test
    public void periodicSyncIsForcedFirstAndEveryTwelfthRunUntilPaused() {
        // The first request is forced and is made while setup resumes the reader.
        assertEquals(1, syncs(true));
        // Each five-minute idle adds one request: eleven more bring the total to 12, the latest
        // unforced, and the next one makes 13 and is forced again, so runs 1 and 13 are forced,
        // one in every twelve.
        for (int i = 0; i < 11; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        }
        assertEquals(12, syncs(false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(13, syncs(true));
        // After pause no further request is made, even across three more five-minute intervals.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        assertEquals(13, syncs(true));
    }
}
