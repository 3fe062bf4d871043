/*
 * Carries out the developer menu actions of the reader screen for one activity and publication
 * held in the fields. onMenuItemSelected maps each menu id to an action. These actions turn on
 * WebView debugging, dump the fragment manager, hide the developer menu, seed fake notes,
 * pagemarks, progress and performance data, show display, build or current-page details, request a
 * sync, clean or export data, or open the font demo dialog. The three seeding methods write rows
 * straight into the note, pagemark and progress databases using the held publication, so the
 * constructor must have been given a non-null publication before any of them runs.
 */
package app.reader.devtools;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.database.InfoDatabase;
import app.database.PublicationCleanupTransaction;
import base.ModuleInfo;
import common.DialogUtils;
import data.NoteDatabase;
import data.Pagemark;
import data.PerformanceDataTask;
import data.ProgressDatabase;
import data.TaskQueue;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Random;

import publication.Chapter;
import publication.Publication;

import sync.SyncRequest;

import uk.co.dalnotra.reader.ui.reader.ReaderActivity;
import uk.co.dalnotra.reader.ui.reader.ReaderMenu;
import uk.org.unitasacademy.R;

import util.DevTools;
import util.GradeUtils;

/**
 * The menu actions for debugging mode
 */
public final class DevMenuActions {

    /**
     * The ReaderActivity instance
     */
    public ReaderActivity activity;

    /**
     * The Publication instance
     */
    public Publication publication;

    /**
     * Obtain the ReaderActivity and Publication instance
     *
     * @param activity    The ReaderActivity instance
     * @param publication The Publication instance
     */
    public DevMenuActions(ReaderActivity activity, Publication publication) {
        // Both references are kept for the lifetime of this object and read by every menu action.
        this.activity = activity;
        this.publication = publication;
    }

    /**
     * Insert fake notes for testing
     *
     */
    public void addFakeNotes() {
        // Two publication codes get fixed, hand-written notes for known page ids; any other
        // publication gets random notes on each chapter page.
        Publication current = this.publication;

        // fixed sample notes for the sci_rg publication
        if ("sci_rg".equals(current.code)) {
            // One ContentValues object is reused, and put overwrites a key, so each insert carries
            // the latest page_id and note; the second insert here still uses the nervous_system
            // page id.
            ContentValues values = new ContentValues();
            // These two fixed branches set only page_id and note, while the random branch below
            // also sets publication_code and needs_sync.
            values.put("page_id", "sci_rg/humans_as_organisms/nervous_system.html");
            values.put("note", "Synapses - a synapse carries CHEMICAL signals between neurones");
            NoteDatabase.insert(values);
            values.put("note", "Reflex action - signal bypasses the brain and goes via the spinal cord so it is faster. The signal THEN goes to the brain.");
            NoteDatabase.insert(values);

            values.put("page_id", "sci_rg/humans_as_organisms/eye.html");
            values.put("note", "REMEMBER rods and cones. Cones are colour. Rods are dim.");
            NoteDatabase.insert(values);
            values.put("note", "Close objects - lense is fat. Far objects - lense is thin.");
            NoteDatabase.insert(values);
            values.put("note", "Radials make the pupil larger. Circulars make it smaller.");
            NoteDatabase.insert(values);

            values.put("page_id", "sci_rg/humans_as_organisms/hormones.html");
            values.put("note", "Diabetes means not having enough insulin so blood sugar is too high");
            NoteDatabase.insert(values);
            values.put("note", "I need to practice labelling endocrine organs");
            NoteDatabase.insert(values);

            values.put("page_id", "sci_rg/humans_as_organisms/menstrual_cycle.html");
            values.put("note", "I don't understand what the corpus luteum is - ask teacher");
            NoteDatabase.insert(values);
            values.put("note", "Oestrogen thickens the lining - replaced by progesterone which maintains the lining ");
            NoteDatabase.insert(values);
        } else if ("mytext".equals(current.code)) {
            // fixed sample note for the mytext publication

            ContentValues values = new ContentValues();
            values.put("page_id", "mytext/man_couldnt_lose/man_couldnt_lose.html");
            values.put("note", "Ask teacher what 'eerie' means. Still don't understand.");
            NoteDatabase.insert(values);
        } else {
            // this is just faking note content at the page level, the
            // text here is not associated with the page, just some
            // sample text of reasonable length

            Random random = new Random();

            // This is a raw list, so each element is cast back to String when picked.
            ArrayList notes = new ArrayList();
            notes.add("This is a sample note of a shortish length.");
            notes.add("I would like to find out more about this subject but who has the relevant resources?");
            notes.add("Well isn't this an uninteresting topic. Maybe I should give up and become a geologist instead.");
            notes.add("What should I have for tea? Burger and chips? Oooh perhaps I could get one of those yummy chocolate cakes from across the road.");
            notes.add("Gah. I'm just not getting this at all.");

            for (Chapter chapter : current.getChapters()) {
                // The bound is redrawn on every pass, so a chapter gets 0 notes with chance 1/3, 1
                // note with chance 4/9 and 2 notes with chance 2/9, never more than 2.
                for (int i = 0; i < random.nextInt(3); ++i) {
                    ContentValues values = new ContentValues();
                    values.put("publication_code", current.code);
                    values.put("page_id", chapter.getPageId());
                    // Picks any of the five sample texts uniformly, so the same text can repeat on
                    // one page.
                    values.put("note", (String) notes.get(random.nextInt(notes.size())));
                    values.put("needs_sync", 1);

                    NoteDatabase.insert(values);
                }
            }
        }
    }

    /**
     * Insert fake pagemarks for testing
     *
     */
    public void addFakePagemarks() {
        Publication current = this.publication;
        Random random = new Random();
        for (Chapter chapter : current.getChapters()) {
            // The bound is redrawn on every pass, so a chapter gets at most 4 pagemarks; at i = 4
            // a draw from 0 to 4 can never exceed it.
            for (int i = 0; i < random.nextInt(5); ++i) {
                ContentValues values = new ContentValues();
                values.put("publication_code", current.code);
                values.put("page_id", chapter.getPageId());
                // Stores a random Mark ordinal, which can be the same as a mark already on that
                // page.
                values.put("mark", random.nextInt(Pagemark.Mark.values().length));

                Pagemark.getInstance().insert("pagemarks", values);
            }
        }
    }

    /**
     * Insert fake progress data for testing
     *
     */
    public void addFakeProgress() {
        Publication current = this.publication;
        Random random = new Random();
        // Progress is seeded only for publications whose type is 2; other types are left
        // untouched.
        if (current.type == 2) {
            for (Chapter chapter : current.getChapters()) {
                // The isEmpty test is checked first. A redrawn bound from 0 to the task count
                // keeps i below the size, so get(i) stays in range; with 3 tasks, reaching i = 3
                // would need a draw above 3. The result is always a prefix of the chapter's tasks,
                // starting at index 0.
                for (int i = 0; !chapter.tasks.isEmpty() && i < random.nextInt(chapter.tasks.size() + 1); ++i) {
                    ContentValues values = new ContentValues();
                    values.put("publication_code", current.code);
                    values.put("chapter_id", chapter.id);
                    values.put("task_id", chapter.tasks.get(i).id);

                    ProgressDatabase.getInstance().insert("progress", values);
                }
            }
        }
    }

    /**
     * Handle a selected developer menu item
     *
     * @param viewId     The menu item ID
     * @param readerMenu The ReaderMenu instance
     */
    public void onMenuItemSelected(int viewId, ReaderMenu readerMenu) {
        // Assigned only in the build-info case.
        StringBuilder output_builder;

        switch (viewId) {
            case R.id.reader_devel_menu_enable_webview_inspector:
                String message;
                // setWebContentsDebuggingEnabled is static and affects every WebView in the app
                // process; it exists only from API 19, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    WebView.setWebContentsDebuggingEnabled(true);
                    message = "WebView inspector enabled";
                } else {
                    message = "WebView inspector requires Android 4.4 or above";
                }

                this.activity.showMessage(
                        message,
                        0);
                break;
            case R.id.reader_devel_menu_dump_fragment_manager:
                // The dump goes to System.out with auto-flush on, which Android routes to logcat;
                // an empty prefix and null descriptor and arguments are passed.
                this.activity.getSupportFragmentManager().dump(
                        "",
                        null,
                        new PrintWriter(
                                System.out,
                                true),
                        null);
                this.activity.showMessage(
                        "See logcat for fragment-manager debug info",
                        -1);
                break;
            case R.id.reader_devel_menu_hide_self:
                // The flag is set before the rebuild, so the rebuilt menu reflects it. A Toolbar
                // menu is rebuilt directly, otherwise the activity is asked to recreate its
                // options menu.
                readerMenu.hidden = true;
                if (readerMenu.toolbar instanceof Toolbar) {
                    readerMenu.buildMenu(
                            readerMenu.toolbar.getMenu());
                } else {
                    readerMenu.activity.invalidateOptionsMenu();
                }
                break;
            case R.id.reader_devel_menu_add_fake_notes:
                this.addFakeNotes();
                break;
            case R.id.reader_devel_menu_add_fake_pagemarks:
                this.addFakePagemarks();
                break;
            case R.id.reader_devel_menu_add_fake_progress:
                this.addFakeProgress();
                break;
            case R.id.reader_devel_menu_add_fake_performance:
                // The performance data is queued as a task rather than generated here.
                TaskQueue.getInstance()
                        .enqueue(new PerformanceDataTask(this.publication));
                break;
            case R.id.reader_devel_menu_show_display_stats:
                // get window metrics
                Resources resources = this.activity.getResources();
                // widthPixels and heightPixels come from the display metrics, while the dp sizes
                // come from the current configuration.
                int window_width = resources.getDisplayMetrics().widthPixels;
                int window_height = resources.getDisplayMetrics().heightPixels;
                int screen_small_width_dp = resources.getConfiguration().screenWidthDp;
                int screen_small_height_dp = resources.getConfiguration().screenHeightDp;
                float font_scale = resources.getConfiguration().fontScale;

                // get screen density
                int dpi = resources.getDisplayMetrics().densityDpi;
                String density_code;
                // Densities with no case here show as unknown; for example, 640 dpi gives
                // "(unknown)".
                switch (dpi) {
                    case DisplayMetrics.DENSITY_LOW:
                        density_code = "(low)";
                        break;
                    case DisplayMetrics.DENSITY_MEDIUM:
                        density_code = "(medium)";
                        break;
                    case DisplayMetrics.DENSITY_HIGH:
                        density_code = "(high)";
                        break;
                    case DisplayMetrics.DENSITY_TV:
                        density_code = "(tv)";
                        break;
                    case DisplayMetrics.DENSITY_XHIGH:
                        density_code = "(xhigh)";
                        break;
                    case DisplayMetrics.DENSITY_XXHIGH:
                        density_code = "(xxhigh)";
                        break;
                    default:
                        density_code = "(unknown)";
                }

                // get layout type
                int screen_layout = resources.getConfiguration().screenLayout;
                String screen_longness;
                // screenLayout packs several fields into one int, so each is masked out before
                // matching. A value with no case is printed as a number; for example, an undefined
                // size shows "size unknown(0)".
                switch (screen_layout & Configuration.SCREENLAYOUT_LONG_MASK) {
                    case Configuration.SCREENLAYOUT_LONG_NO:
                        screen_longness = "notlong";
                        break;
                    case Configuration.SCREENLAYOUT_LONG_YES:
                        screen_longness = "long";
                        break;
                    default:
                        screen_longness = "longness unknown (" + (screen_layout & Configuration.SCREENLAYOUT_LONG_MASK) + ")";
                }

                String screen_size;
                switch (screen_layout & Configuration.SCREENLAYOUT_SIZE_MASK) {
                    case Configuration.SCREENLAYOUT_SIZE_SMALL:
                        screen_size = "small";
                        break;
                    case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                        screen_size = "normal";
                        break;
                    case Configuration.SCREENLAYOUT_SIZE_LARGE:
                        screen_size = "large";
                        break;
                    case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                        screen_size = "xlarge";
                        break;
                    default:
                        screen_size = "size unknown(" + (screen_layout & Configuration.SCREENLAYOUT_SIZE_MASK) + ")";
                }

                // The grade offset is read from the activity and shown last in the alert.
                int grade_offset = GradeUtils.getGradeOffset(this.activity);

                DialogUtils.showAlert(this.activity,
                        "Display stats",
                        "Screen width: " + window_width
                                + "\nScreen Height: " + window_height
                                + "\nWidth (dp): " + screen_small_width_dp
                                + "\nHeight (dp): " + screen_small_height_dp
                                + "\nLayout: " + screen_size + " " + screen_longness
                                + "\nFont scale: " + font_scale
                                + "\nDensity DPI: " + dpi + " " + density_code
                                + "\nGrade offset: " + grade_offset);
                break;
            case R.id.reader_devel_menu_show_buildinfo:
                output_builder = new StringBuilder();
                // The module version is looked up by the publication code. revisionInfo is
                // appended as stored, after a blank line.
                output_builder.append(DevTools.buildInfo(this.activity))
                        .append("Publication code: ").append(this.publication.code)
                        .append("\nModule version: ").append(ModuleInfo.forPublication(this.publication.code).version)
                        .append("\n\nModule revision info: \n")
                        .append(this.publication.revisionInfo);

                DialogUtils.showAlert(this.activity, "Build info", output_builder.toString());
                break;
            case R.id.reader_devel_menu_sync_tracking_data:
                // Passes true, the same flag that PeriodicSyncTask uses on its first run and every
                // twelfth run after.
                SyncRequest.send(this.publication, true);
                this.activity.showMessage(
                        "Requested tracking-data sync for " + this.publication.code,
                        -1);
                break;
            case R.id.reader_devel_menu_clean_publication_data:
                // The cleanup runs inside an InfoDatabase transaction, and the message is shown
                // once runInTransaction returns.
                InfoDatabase.getInstance()
                        .runInTransaction(new PublicationCleanupTransaction(this.publication));
                this.activity.showMessage(
                        "Cleaned publication data for " + publication.code,
                        -1);
                break;
            case R.id.reader_devel_menu_copy_db:
                DevTools.exportData(
                        this.activity);
                break;
            // Runs the same four actions as the separate menu items, in the same order.
            case R.id.reader_devel_menu_debug_add_all_fake_data:
                this.addFakeNotes();
                this.addFakePagemarks();
                this.addFakeProgress();
                TaskQueue.getInstance()
                        .enqueue(new PerformanceDataTask(this.publication));
                break;
            case R.id.reader_devel_menu_show_current_page:
                // Needs activity.currentPage, with its chapter and chunk, to be set, or building
                // the text throws a NullPointerException.
                DialogUtils.showMessage(
                        this.activity.getSupportFragmentManager(),
                        "Current page",
                        "chapter: " + this.activity.currentPage.chapter.id
                                + "\nchunk: " + this.activity.currentPage.chunk.id
                                +
                                "\npage: " + this.activity.currentPage.number);
                break;
            case R.id.reader_devel_menu_font_demo:
                // A new fragment is created on each selection and shown with the "fontdemo" tag.
                FontDemoDialogFragment fontDemo = new FontDemoDialogFragment();
                fontDemo.show(this.activity.getSupportFragmentManager(), "fontdemo");
                break;
            default:
                break;
        }
    }

    /**
     * Font demo dialog
     */
    public static class FontDemoDialogFragment extends DialogFragment {

        /**
         * The layout is inflated with no parent because the AlertDialog supplies the container
         * through setView.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            FragmentActivity activity = getActivity();
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View body = inflater.inflate(R.layout.reader_devel_font_demo, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Fonts");
            builder.setView(body);
            return builder.create();
        }

    }

}
