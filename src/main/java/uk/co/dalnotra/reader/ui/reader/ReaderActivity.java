/*
 * onCreate loads the Publication named by the intent and migrates its stored data. It then builds
 * the menu, the developer actions and a SyncScheduler wired to a main-thread Handler and a
 * PeriodicSyncTask, and shows the first page. showPage keeps currentPage in step with the title
 * and web view, and the pagemark dialog reads the page's id from it. The sync task is posted in
 * onResume and its pending runs are removed in onPause.
 */
package uk.co.dalnotra.reader.ui.reader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.database.InfoDatabase;
import app.reader.devtools.DevMenuActions;
import app.reader.devtools.PagemarkDialogFragment;
import app.reader.devtools.PeriodicSyncTask;
import app.reader.devtools.SyncScheduler;
import base.BaseActivity;
import data.Pagemark;
import publication.Chapter;
import publication.Publication;
import uk.org.unitasacademy.R;

/**
 * The reader: shows the current page of the publication named by the "pubcode" extra, with the
 * pagemark dialog and the developer menu, and syncs the publication's data while it is shown.
 */
public class ReaderActivity extends BaseActivity {
    /**
     * Indexed by Pagemark.Mark ordinal, so the order of both arrays must follow the enum's
     * declaration order.
     */
    private static final int[] MARK_ICONS = {R.drawable.mark_important, R.drawable.mark_revise,
            R.drawable.mark_question, R.drawable.mark_understood};
    private static final int[] SELECTED_MARK_ICONS = {R.drawable.mark_important_selected, R.drawable.mark_revise_selected,
            R.drawable.mark_question_selected, R.drawable.mark_understood_selected};

    public Publication publication;
    public Chapter.Page currentPage;
    public ReaderMenu readerMenu;
    public DevMenuActions devMenuActions;
    public SyncScheduler syncScheduler;
    public WebView webView;

    /**
     * For example, a mark with ordinal 2 and selected true gives mark_question_selected.
     */
    public static Drawable getMarkIcon(Context context, Pagemark.Mark mark, boolean selected) {
        return ContextCompat.getDrawable(context, (selected ? SELECTED_MARK_ICONS : MARK_ICONS)[mark.ordinal()]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        publication = Publication.forActivity(this);
        // A missing, unreadable or pageless publication ends the screen here, since pages.get(0)
        // below needs at least one page. Finishing in onCreate skips onResume, so its use of
        // syncScheduler is never reached.
        if (publication == null || publication.pages.isEmpty()) {
            finish();
            return;
        }
        InfoDatabase.migrateData(publication);
        setContentView(R.layout.reader_activity);
        webView = findViewById(R.id.reader_web_view);
        readerMenu = new ReaderMenu(this);
        devMenuActions = new DevMenuActions(this, publication);
        syncScheduler = new SyncScheduler(publication);
        // The handler and task must be set here, before onResume posts the task.
        syncScheduler.handler = new Handler(Looper.getMainLooper());
        syncScheduler.task = new PeriodicSyncTask(syncScheduler);
        showPage(publication.pages.get(0));
    }

    public void showPage(Chapter.Page page) {
        currentPage = page;
        setTitle(page.title);
        // The page HTML is rendered as data with no base URL, not loaded from an address.
        webView.loadDataWithBaseURL(null, page.content, "text/html", "utf-8", null);
    }

    /** Shows a short message: a duration of 0 is a long one, -1 a short one. */
    public void showMessage(String message, int duration) {
        // Any duration other than 0 gives a short toast, not only -1.
        Toast.makeText(this, message, duration == 0 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        readerMenu.buildMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.reader_menu_pagemarks) {
            PagemarkDialogFragment dialog = new PagemarkDialogFragment();
            Bundle args = new Bundle();
            // The dialog receives the id of the page shown now; showPage in onCreate sets
            // currentPage before the menu can be used.
            args.putString("page_id", currentPage.id);
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), "pagemarks");
            return true;
        }
        if (item.getItemId() == R.id.reader_menu_devel) {
            // The developer item goes to the default handling so that its submenu opens; every
            // other id, including the submenu's entries, goes to devMenuActions and counts as
            // handled.
            return super.onOptionsItemSelected(item);
        }
        devMenuActions.onMenuItemSelected(item.getItemId(), readerMenu);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        syncScheduler.handler.post(syncScheduler.task);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the task here cancels any run still queued on the handler while the reader is
        // away.
        syncScheduler.handler.removeCallbacks(syncScheduler.task);
    }
}
