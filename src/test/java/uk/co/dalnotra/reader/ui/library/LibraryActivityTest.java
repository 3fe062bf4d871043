/*
 * Robolectric tests of the library screen: the books tab and the details screen, loading from
 * module files or from the server, the options menu, reload and sync requests on resume, the
 * welcome video offer, and the results and broadcasts that bring the user back to the library.
 * Before each test the database and preferences are reset, and the API root is set to one where no
 * server answers, so server calls fail with a refused connection unless a test changes it.
 */
package uk.co.dalnotra.reader.ui.library;

import static app.Fixtures.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import account.AccountHelper;
import app.Fixtures;
import database.PublicationDatabase;
import session.LoginSession;
import settings.ReaderSettings;
import uk.co.dalnotra.reader.core.BearApplication;
import uk.co.dalnotra.reader.core.ExtractPublicationService;
import uk.co.dalnotra.reader.ui.help.HelpReaderActivity;
import uk.co.dalnotra.reader.ui.kodiak.AuthenticatedKodiakActivity;
import uk.co.dalnotra.reader.ui.kodiak.RegisterActivity;
import uk.co.dalnotra.reader.ui.login.LoginActivity;
import uk.org.unitasacademy.R;
import util.DownloadStates;
import util.ModuleFile;
import util.WelcomePrefs;

@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {
    private SharedPreferences prefs;

    @Before
    public void reset() {
        Fixtures.reset();
        prefs = WelcomePrefs.preferences(BearApplication.instance);
        // A fresh timestamp marks the list as just retrieved, so starting the activity doesn't
        // reload it; tests that want a reload set it older or to 0.
        prefs.edit().putLong("publist-retrieved", System.currentTimeMillis()).commit();
        ReaderSettings.setApiRoot(BearApplication.instance, "http://127.0.0.1:1/");
    }

    private static String started(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static String dialogText() {
        // The looper is idled first so that a dialog posted to the main thread has been shown.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static LinearLayout list(Activity activity) {
        return activity.findViewById(R.id.library_books_list);
    }

    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean select(LibraryActivity activity, int id) {
        // A RoboMenuItem with just the id is enough for the activity's handler; idling afterwards
        // runs any posted work before the assertions.
        boolean handled = activity.onOptionsItemSelected(new RoboMenuItem(id));
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    @Test
    public void booksTabListsThePublicationsAndATapOpensTheirDetails() {
        Fixtures.insertPublication("sci", -1);
        LibraryActivity activity = Robolectric.setupActivity(LibraryActivity.class);
        // With a row present at start, the pager opens on page 0, the books tab.
        assertEquals(0, ((ViewPager2) activity.findViewById(R.id.library_tabs_pager)).getCurrentItem());
        LinearLayout list = list(activity);
        assertEquals("sci title", ((TextView) list.getChildAt(0)).getText().toString());
        list.getChildAt(0).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("sci", details.getStringExtra("pubcode"));

        // The details screen built from the row's intent shows the title and description of that
        // same row.
        PublicationDetailsActivity detailsActivity = Robolectric.buildActivity(PublicationDetailsActivity.class, details).setup().get();
        assertEquals("sci title", ((TextView) detailsActivity.findViewById(R.id.details_title)).getText().toString());
        assertEquals("sci description", ((TextView) detailsActivity.findViewById(R.id.details_description)).getText().toString());
    }

    @Test
    public void loadingAddsLocalModulesOrTheServerListAndShowsFailuresOnlyOnRefresh() throws Exception {
        LibraryActivity activity = Robolectric.setupActivity(LibraryActivity.class);
        // Mounted storage makes loading read the modules folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Fixtures.installModule("sci");
        new File(ModuleFile.directory(activity), "broken").mkdirs();
        activity.loadPublications(false);
        assertEquals("sci\u001f2", Fixtures.text("SELECT group_concat(sort_title) FROM publications"));

        // With storage removed, loading goes to the server, which refuses the connection; the test
        // expects the failed load to leave DownloadStates.loaded false.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        DownloadStates.loaded = true;
        activity.loadPublications(false);
        Fixtures.await(() -> !DownloadStates.loaded);
        shadowOf(Looper.getMainLooper()).idle();
        // loadPublications(false) fails without a dialog; only the refresh item reports the
        // connection error.
        assertNull(ShadowDialog.getLatestDialog());
        select(activity, R.id.pub_list_menu_refresh);
        Fixtures.await(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(dialogText().contains("Connection refused"));
    }

    @Test
    public void serverListBringsTheBooksTabEvenWithoutATokenAndAwardsComeForTheSignedInUser() throws Exception {
        Fixtures.startBackend();
        // Removing api-root makes the activity use its built-in root, where the backend was
        // started.
        prefs.edit().remove("api-root").commit();
        LibraryActivity login = Robolectric.setupActivity(LibraryActivity.class);
        ViewPager2 pager = login.findViewById(R.id.library_tabs_pager);
        // With no rows yet the library opens on the empty tab (1); once the server's two
        // publications arrive, the pager adapter's observer moves it to the books tab (0).
        assertEquals(1, pager.getCurrentItem());
        login.loadPublications(false);
        Fixtures.await(() -> PublicationDatabase.all().size() == 2);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("http://127.0.0.1:8765/kodiak/welcome", WelcomePrefs.getUrl(login));
        // Registers a user through the "xp-register" request and stores the returned token as
        // auth-token, so that the awards request runs as that user.
        String answer = ReaderSettings.request(login, "xp-register", "user_name=pat%40example.org&password=secret");
        prefs.edit().putString("auth-token", new org.json.JSONObject(answer).getString("token")).commit();

        select(login, R.id.pub_list_menu_awards);
        // The awards dialog lists one award per line.
        Fixtures.await(() -> ShadowDialog.getLatestDialog() != null && dialogText().equals("First chapter read\nQuiz master"));
    }

    @Test
    public void menuRemovesItsHiddenItemsAndEachItemDoesItsJob() throws Exception {
        LibraryActivity activity = Robolectric.setupActivity(LibraryActivity.class);
        // A PopupMenu supplies an empty Menu for onCreateOptionsMenu to fill.
        Menu menu = new PopupMenu(activity, list(activity)).getMenu();
        activity.onCreateOptionsMenu(menu);
        // Items the activity hides are removed from the menu, so findItem returns null for them.
        assertNull(menu.findItem(R.id.library_menu_devel));
        assertNull(menu.findItem(R.id.pub_list_menu_dev_consume_all));
        assertNull(menu.findItem(R.id.pub_list_welcome_video));
        assertNotNull(menu.findItem(R.id.pub_list_menu_enable_sync));

        // Once a login session exists, enable sync turns on automatic sync for the account, and
        // the next menu leaves that item out.
        LoginSession.begin(activity);
        assertTrue(select(activity, R.id.pub_list_menu_enable_sync));
        Account account = AccountHelper.getAccount(activity);
        assertTrue(ContentResolver.getSyncAutomatically(account, activity.getString(R.string.stub_provider_authority)));
        menu = new PopupMenu(activity, list(activity)).getMenu();
        activity.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.pub_list_menu_enable_sync));

        // Refresh resets failed states: DOWNLOAD_FAILED and UPDATE_FAILED become UNREQUESTED,
        // except that 'b', which has a local module, becomes LOADED_LOCAL.
        DownloadStates.states.put("a", DownloadStates.State.DOWNLOAD_FAILED);
        DownloadStates.states.put("b", DownloadStates.State.UPDATE_FAILED);
        DownloadStates.states.put("c", DownloadStates.State.UPDATE_FAILED);
        DownloadStates.localModules.put("b", "b");
        select(activity, R.id.pub_list_menu_refresh);
        Fixtures.await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(DownloadStates.State.UNREQUESTED, DownloadStates.states.get("a"));
        assertEquals(DownloadStates.State.LOADED_LOCAL, DownloadStates.states.get("b"));
        assertEquals(DownloadStates.State.UNREQUESTED, DownloadStates.states.get("c"));

        Fixtures.insertPublication("sci", -1);
        // Simulating an update sets progress_metric to 0 and server_version to 2 on the row.
        select(activity, R.id.pub_list_menu_dev_simulate_update);
        assertEquals(0, count("SELECT progress_metric FROM publications"));
        assertEquals(2, count("SELECT server_version FROM publications"));

        select(activity, R.id.pub_list_menu_dev_buildinfo);
        // (?s) lets .* span the lines between the version line and the API root line.
        assertTrue(dialogText().matches("App version: 1.0\n(?s).*API root: http://127.0.0.1:1/\n"));
        select(activity, R.id.pub_list_menu_dev_files);
        // Before export the files listing ends with "directory is missing"; export copies info.db
        // into the module directory, and the listing then shows it.
        assertTrue(dialogText().endsWith("directory is missing"));
        select(activity, R.id.pub_list_menu_dev_export);
        assertTrue(new File(ModuleFile.directory(activity), "info.db").isFile());
        select(activity, R.id.pub_list_menu_dev_files);
        assertTrue(dialogText().contains("info.db\nlast modified:"));
        assertTrue(select(activity, R.id.pub_list_menu_dev_consume_all));

        // The three form items start the form activity for a result, carrying the form enum values
        // in declaration order.
        int[] forms = {R.id.pub_list_menu_activation_code, R.id.pub_list_menu_account, R.id.pub_list_menu_password};
        for (int i = 0; i < forms.length; i++) {
            select(activity, forms[i]);
            Intent form = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(AuthenticatedKodiakActivity.KodiakForm.values()[i], form.getSerializableExtra("uk.co.dalnotra.reader.kodiakform"));
        }
        select(activity, R.id.pub_list_menu_credits);
        assertEquals(HelpReaderActivity.HelpPage.CREDITS, shadowOf(activity).getNextStartedActivity().getSerializableExtra("uk.co.dalnotra.reader.helppage"));
        select(activity, R.id.pub_list_help);
        Intent help = shadowOf(activity).getNextStartedActivity();
        HelpReaderActivity helpActivity = Robolectric.buildActivity(HelpReaderActivity.class, help).setup().get();
        // The help item opens the library help page from the app's assets.
        assertEquals("file:///android_asset/help/library.html", shadowOf(helpActivity.webView).getLastLoadedUrl());

        WelcomePrefs.forget(activity, "http://127.0.0.1:8765/kodiak/welcome", true);
        // The reset item stores the offered flag as false, the welcome video item starts the video
        // screen and sets it true, and the forget item removes both the URL and the flag.
        select(activity, R.id.library_devel_reset_welcome_flag);
        assertFalse(prefs.getBoolean("have-offered-welcome-video", true));
        select(activity, R.id.pub_list_welcome_video);
        assertEquals(WelcomeVideoActivity.class.getName(), started(activity));
        assertTrue(prefs.getBoolean("have-offered-welcome-video", false));
        select(activity, R.id.library_devel_forget_welcome_video);
        assertNull(WelcomePrefs.getUrl(activity));
        assertFalse(prefs.contains("have-offered-welcome-video"));

        select(activity, R.id.pub_list_menu_reset);
        // Confirming reset starts the login screen, deletes every publication row and removes
        // publist-retrieved.
        click(Dialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), started(activity));
        assertEquals(0, count("SELECT count(*) FROM publications"));
        assertFalse(prefs.contains("publist-retrieved"));
    }

    @Test
    public void resumeReloadsAfterAnHourAndRequestsTheDueTrackingSync() {
        LoginSession.begin(BearApplication.instance);
        Account account = AccountHelper.getAccount(BearApplication.instance);
        String authority = BearApplication.instance.getString(R.string.stub_provider_authority);
        // One hour and one second back, so the list counts as stale and setup reloads it,
        // replacing the timestamp.
        long hourAgo = System.currentTimeMillis() - 3600 * 1000 - 1000;
        prefs.edit().putLong("publist-retrieved", hourAgo).commit();
        ActivityController<LibraryActivity> controller = Robolectric.buildActivity(LibraryActivity.class).setup();
        assertTrue(prefs.getLong("publist-retrieved", 0) > hourAgo);
        // A due full tracking sync is requested with full set to true, and its time is saved in
        // tracking-full-sync.
        assertTrue(ShadowContentResolver.getStatus(account, authority).syncExtras.getBoolean("full"));
        assertTrue(prefs.getLong("tracking-full-sync", 0) > hourAgo);

        prefs.edit().putLong("tracking-part-sync", hourAgo).commit();
        // With tracking-part-sync an hour old, pause and resume request a partial sync (full
        // false), which makes two sync requests in all.
        controller.pause().resume();
        assertFalse(ShadowContentResolver.getStatus(account, authority).syncExtras.getBoolean("full"));
        assertTrue(prefs.getLong("tracking-part-sync", 0) > hourAgo);
        assertEquals(2, ShadowContentResolver.getStatus(account, authority).syncRequests);
    }

    @Test
    public void welcomeVideoIsOfferedOnceAndItsScreenShowsThePageAndCloses() {
        WelcomePrefs.forget(BearApplication.instance, "http://127.0.0.1:8765/kodiak/welcome", null);
        // After this forget call, setup shows the offer, and building the dialog has already set
        // the offered flag.
        ActivityController<LibraryActivity> controller = Robolectric.buildActivity(LibraryActivity.class).setup();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertTrue(prefs.getBoolean("have-offered-welcome-video", false));
        click(Dialog.BUTTON_POSITIVE);
        Intent video = shadowOf(controller.get()).getNextStartedActivity();
        // After a dismiss and a resume no new offer shows, because the flag is already set.
        offer.dismiss();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        WelcomeVideoActivity videoActivity = Robolectric.buildActivity(WelcomeVideoActivity.class, video).setup().get();
        // The video screen loads the URL passed from the offer, and its close button finishes it.
        assertEquals("http://127.0.0.1:8765/kodiak/welcome", shadowOf(videoActivity.webView).getLastLoadedUrl());
        videoActivity.findViewById(R.id.btn_close).performClick();
        assertTrue(videoActivity.isFinishing());
    }

    @Test
    public void kodiakResultExtractionAndDownloadClickReachTheLibrary() {
        LibraryActivity activity = Robolectric.setupActivity(LibraryActivity.class);
        // A zeroed timestamp lets the form's result trigger a reload that updates it; the
        // extracted broadcast is checked the same way.
        prefs.edit().putLong("publist-retrieved", 0).commit();
        select(activity, R.id.pub_list_menu_account);
        Intent form = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(form, 1, null);
        assertTrue(prefs.getLong("publist-retrieved", 0) > 0);

        prefs.edit().putLong("publist-retrieved", 0).commit();
        activity.sendBroadcast(new Intent(ExtractPublicationService.ACTION_EXTRACTED).setPackage(activity.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getLong("publist-retrieved", 0) > 0);

        // With an auth token stored, the form activity loads the account page and sends the token
        // as its Authorization header.
        prefs.edit().putString("auth-token", "secret").commit();
        AuthenticatedKodiakActivity kodiak = Robolectric.buildActivity(AuthenticatedKodiakActivity.class, form).setup().get();
        assertEquals("http://127.0.0.1:1/kodiak/account/", shadowOf(kodiak.webView).getLastLoadedUrl());
        assertEquals("secret", shadowOf(kodiak.webView).getLastAdditionalHttpHeaders().get("Authorization"));
        // Reaching the done page makes the form finish with result 1; the register screen's done
        // link returns RESULT_OK with the decoded user identifier.
        shadowOf(kodiak.webView).getWebViewClient().shouldOverrideUrlLoading(kodiak.webView, "http://127.0.0.1:1/kodiak/done");
        assertEquals(1, shadowOf(kodiak).getResultCode());
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        shadowOf(register.webView).getWebViewClient().shouldOverrideUrlLoading(register.webView,
                "http://127.0.0.1:1/kodiak/done?token=t1&user_identifier=u%40x&action=use_code");
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals("u@x", shadowOf(register).getResultIntent().getStringExtra("uk.co.dalnotra.reader.user_identifier"));

        Fixtures.insertPublication("sci", 42L);
        // A notification click for download id 42 finds the row with that download id and opens
        // the library, which then starts the details with pubcode 'sci'.
        new DownloadReceiver().onReceive(activity, new Intent().putExtra("extra_click_download_ids", new long[]{42L}));
        Intent library = shadowOf(BearApplication.instance).getNextStartedActivity();
        LibraryActivity opened = Robolectric.buildActivity(LibraryActivity.class, library).setup().get();
        assertEquals("sci", shadowOf(opened).getNextStartedActivity().getStringExtra("pubcode"));
    }
}
