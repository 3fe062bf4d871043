/*
 * Shows the user's publication library as a tabbed pager and acts as the hub for account forms,
 * help, awards, the welcome video and developer tools reached from its options menu. The library
 * list is refreshed by loadPublications, which either scans downloaded modules on local storage or
 * goes through the Loader, and onResume triggers it when the last retrieval is over an hour old.
 * onResume also starts full or partial tracking syncs by age, registers the extraction receiver
 * and the welcome-video preference listener, and onPause undoes both registrations in the same
 * pairing. Download state lives in the static DownloadStates maps, which the refresh item and
 * onStop rewrite so failed or finished entries can be requested again.
 */
package uk.co.dalnotra.reader.ui.library;

import android.accounts.Account;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import account.AccountHelper;

import base.BaseActivity;
import base.ModuleInfo;

import common.ConfirmDialog;
import common.DialogUtils;

import database.PublicationDatabase;

import executor.AppExecutors;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Map;

import loader.Loader;

import tracking.AwardsListener;
import tracking.AwardsTask;
import tracking.TrackingSync;

import uk.co.dalnotra.reader.core.BearApplication;
import uk.co.dalnotra.reader.core.ExtractPublicationService;
import uk.co.dalnotra.reader.ui.help.HelpReaderActivity;
import uk.co.dalnotra.reader.ui.kodiak.AuthenticatedKodiakActivity;
import uk.org.unitasacademy.R;

import util.DevTools;
import util.DownloadStates;
import util.ModuleFile;
import util.WelcomePrefs;

import views.LibraryPagerAdapter;
import views.TabController;
import views.WelcomeVideoDialog;

/**
 * Presents the user with a list of publications.
 */
public class LibraryActivity extends BaseActivity {
  // Period of time after which a full tracking sync is due.
  private static final long CONFIG_TTL = 86400*1000; // 24 hours in milliseconds
  /**
   * Maximum age of the "publist-retrieved" stamp before onResume reloads the library: 60*60*1000 =
   * 3,600,000 ms.
   */
  private static final long PUBLIST_TTL = 60*60*1000; // 1 hour in milliseconds
  /**
   * Maximum age of the "tracking-part-sync" stamp before onResume runs a partial sync, checked
   * only when no full sync is due.
   */
  private static final long PART_SYNC_TTL = 60*60*1000; // 1 hour in milliseconds

  /**
   * Created in onCreate, registered in each onResume and unregistered in onPause through its
   * context and receiver; onDestroy clears both and drops it.
   */
  public ExtractPublicationService.Registration publicationExtractor;
  public TabController tabController;
  /**
   * Registered as a preference listener between onResume and onPause; its active flag mirrors that
   * window.
   */
  public WelcomeVideoOfferListener welcomeVideoListener;
  /**
   * Set when the options menu is built, so the listener can tell whether the welcome-video item
   * has since appeared or vanished and rebuild the menu.
   */
  public boolean hasWelcomeVideo;

  /**
   * Loads the user's publication library.
   * <p>
   *   When local storage is used, the downloaded modules directory is scanned and
   *   any modules found that are not already in the database are added to it.
   *   Otherwise the list is loaded through the {@link Loader}.
   *
   * @param showErrors If true, load failures are shown in an alert.
   */
  public final void loadPublications (boolean showErrors) {
    Loader.Callback callback;
    // The retrieval time is stamped before loading starts, whatever the outcome, so onResume waits
    // another full PUBLIST_TTL before calling this again.
    getSharedPreferences("reader", Context.MODE_PRIVATE).edit()
        .putLong("publist-retrieved", System.currentTimeMillis())
        .apply();
    if (!DevTools.hasStorage(this)) {
      // Only the dialog variant surfaces errors; the plain callback discards them.
      callback = showErrors ? new ErrorDialogCallback() : new ErrorCallback();
      Loader.load(callback);
      return;
    }

    // Add all modules downloaded to the filesystem that aren't
    // already in the database.
    BearApplication context = BearApplication.instance;
    File modulesDir = ModuleFile.directory(context);
    String[] modulePaths;
    // A missing or non-directory modules folder yields an empty list, so the loop below adds
    // nothing.
    if (!modulesDir.isDirectory()) {
      modulePaths = new String[0];
    } else {
      modulePaths = modulesDir.list();
    }
    Map<String,PublicationDatabase.Publication> allPubs = PublicationDatabase.all();
    for (String codeNow: modulePaths) {
      // The database file sharing the folder is skipped, as are codes already present in the
      // database, so repeated scans add no duplicates.
      if (codeNow.equals("info.db") || (allPubs.containsKey(codeNow))) {
        continue;
      }
      ModuleInfo info = ModuleInfo.parse(new ModuleFile(context, codeNow));
      String idAndVersion = (info.version == null)
          ? info.bookCode
          : String.format("%s\u001f%s", info.bookCode, info.version);
      // Modules whose parsed name is "error" are not inserted.
      if (!"error".equals(info.name)) {
        PublicationDatabase.insert(
            new PublicationDatabase.Publication(
              info.name,
              info.bookCode,
              info.version,
              info.resources,
              1, 1, -1L, 3, -1, -1, null, null, 10, null, 0, 0, 0,
              idAndVersion, 0, false, 0, null, 101, false, 201, null, null, null, null, null, null, null, 0,
              null, 0));
      }
    }
  }

  /** Opens a Kodiak web form. */
  public final void startKodiakForm (AuthenticatedKodiakActivity.KodiakForm kf, String extraParams) {
    Context context = getApplicationContext();
    Intent kodiakIntent = new Intent(context, AuthenticatedKodiakActivity.class);
    kodiakIntent.putExtra("uk.co.dalnotra.reader.kodiakform", kf);
    if (extraParams != null) {
      kodiakIntent.putExtra("uk.co.dalnotra.reader.kodiakextrapath", extraParams);
    }
    // Request code 102 ties this launch to onActivityResult, which reloads the library when the
    // form returns result 1.
    startActivityForResult(kodiakIntent, 102);
  }

  @Override
  public final void onCreate (Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.library_activity);
    ActionBar actionBar = actionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(false);
      actionBar.setHomeButtonEnabled(false);
      actionBar.setDisplayShowHomeEnabled(false);
      actionBar.setDisplayShowTitleEnabled(true);
    }

    LibraryPagerAdapter adapter = new LibraryPagerAdapter(this);
    ViewPager2 pager = findViewById(R.id.library_tabs_pager);
    pager.setAdapter(adapter);
    tabController = new TabController(findViewById(R.id.library_tab_buttons), pager);

    // Intent extras are acted on only at first creation, so a recreated activity does not reopen
    // the form or details page or reset the tab.
    if (savedInstanceState == null) {
      String autoMenu = getIntent().getStringExtra("auto-menu");
      if ("use_code".equals(autoMenu)) {
        String codeError = getIntent().getStringExtra("auto-menu-error");
        String extraPath = null;
        if (codeError != null) {
          try {
            // The error text is URL-encoded and given a trailing slash so the form receives it as
            // an extra path segment; if encoding fails the form opens with no extra path.
            extraPath = URLEncoder.encode(codeError, "utf-8") + '/';
          }
          catch (UnsupportedEncodingException e) {
            // Ignore
          }
        }
        startKodiakForm(AuthenticatedKodiakActivity.KodiakForm.ACTIVATION_CODE, extraPath);
      }
      String directDetails = getIntent().getStringExtra("pub_details");
      if (directDetails != null) {
        openPublicationDetails(directDetails);
      }
      // Opens on the books tab when the database holds publications, otherwise on the empty tab;
      // no page animation either way.
      if (PublicationDatabase.hasPublications()) {
        tabController.pager.setCurrentItem(tabController.booksTab, false);
      }
      else {
        tabController.pager.setCurrentItem(tabController.emptyTab, false);
      }
    }
    publicationExtractor = new ExtractPublicationService.Registration(this);
    welcomeVideoListener = new WelcomeVideoOfferListener();
  }

  @Override
  public final boolean onCreateOptionsMenu (Menu menu) {
    getMenuInflater().inflate(R.menu.library_menu, menu);
    if (! getResources().getBoolean(R.bool.allow_password_changes)) {
      menu.removeItem(R.id.pub_list_menu_password);
    }
    Context context = BearApplication.instance;
    Account account = AccountHelper.getAccount(context);
    // The enable-sync item is offered only while automatic sync is off for the account or no
    // account exists.
    if ((account != null)
        && ContentResolver.getSyncAutomatically(account, context.getString(R.string.stub_provider_authority))) {
      menu.removeItem(R.id.pub_list_menu_enable_sync);
    }
    menu.removeItem(R.id.library_menu_devel);
    menu.removeItem(R.id.pub_list_menu_dev_consume_all);
    if (! getResources().getBoolean(R.bool.show_awards_menu_option)) {
      menu.removeItem(R.id.pub_list_menu_awards);
    }
    SharedPreferences prefs = getSharedPreferences("reader", Context.MODE_PRIVATE);
    // A stored welcome-video URL decides whether the menu offers the video.
    hasWelcomeVideo = (prefs.getString("welcome-video-url", null) != null);
    if (! hasWelcomeVideo) {
      menu.removeItem(R.id.pub_list_welcome_video);
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public final void onDestroy () {
    super.onDestroy();
    tabController.pager.unregisterOnPageChangeCallback(tabController.pageCallback);
    tabController.pager = null;
    tabController.pageCallback = null;
    tabController.tabButtons.clear();
    tabController.tabButtons = null;
    publicationExtractor.context = null;
    publicationExtractor.receiver = null;
    publicationExtractor = null;
    welcomeVideoListener = null;
  }

  @Override
  public final boolean onOptionsItemSelected (MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.pub_list_menu_refresh) {
      // Retry failed downloads and updates.
      DownloadStates.State unrequested = DownloadStates.State.UNREQUESTED;
      // Clearing loaded and resetting failed states lets the list request those downloads again on
      // reload.
      DownloadStates.loaded = false;
      for (Map.Entry<String,DownloadStates.State> itemNow: DownloadStates.states.entrySet()) {
        DownloadStates.State stateNow = itemNow.getValue();
        if (stateNow == DownloadStates.State.DOWNLOAD_FAILED) {
          itemNow.setValue(unrequested);
        }
        if (stateNow == DownloadStates.State.UPDATE_FAILED) {
          // A failed update of a module that still exists locally falls back to the local copy
          // rather than a fresh download.
          if (DownloadStates.localModules.containsKey(itemNow.getKey())) {
            itemNow.setValue(DownloadStates.State.LOADED_LOCAL);
            continue;
          }
          itemNow.setValue(unrequested);
        }
      }
      loadPublications(/* showErrors */ true);
      return true;
    }
    else if (id == R.id.pub_list_menu_reset) {
      new ConfirmDialog().show(getSupportFragmentManager(), "confirmdialog");
      return true;
    }
    else if (id == R.id.pub_list_menu_credits) {
      Intent creditsIntent = new Intent(this, HelpReaderActivity.class);
      creditsIntent.putExtra("uk.co.dalnotra.reader.helppage", HelpReaderActivity.HelpPage.CREDITS);
      startActivity(creditsIntent);
      return true;
    }
    else if (id == R.id.pub_list_menu_dev_simulate_update) {
      for (PublicationDatabase.Publication pubNow: PublicationDatabase.all().values()) {
        // For each publication in state 3, progress is zeroed, marked dirty only if it changed,
        // then prepared and saved.
        if (pubNow.state == 3) {
          if (pubNow.progress != 0) {
            pubNow.progress = 0;
            pubNow.dirty = true;
          }
          pubNow.prepare();
          pubNow.save();
        }
      }
      return true;
    }
    else if (id == R.id.pub_list_menu_dev_buildinfo) {
      String buildInfo = DevTools.buildInfo(this);
      DialogUtils.showMessage(getSupportFragmentManager(), "Build info", buildInfo);
      return true;
    }
    else if (id == R.id.pub_list_menu_dev_files) {
      File modulesDir = ModuleFile.directory(this);
      StringBuilder sb = new StringBuilder("Modules directory:\n");
      sb.append(modulesDir.getPath());
      sb.append("\n\n");
      if (modulesDir.exists()) {
        File[] files = modulesDir.listFiles();
        // listFiles returns null when the path exists but cannot be listed as a directory.
        if (files == null) {
          sb.append("not a directory");
        }
        else if (files.length == 0) {
          sb.append("empty directory");
        }
        else {
          for (File fileNow: files) {
            String name = fileNow.getName();
            Date modified = new Date(fileNow.lastModified());
            long size = fileNow.length();
            sb.append(name);
            sb.append("\nlast modified:");
            sb.append(modified);
            sb.append("\nfile size:");
            sb.append(size);
            sb.append("\n\n");
          }
        }
      }
      else {
        sb.append("directory is missing");
      }
      String fileInfo = sb.toString();
      DialogUtils.showMessage(getSupportFragmentManager(), "File analysis", fileInfo);
      return true;
    }
    else if (id == R.id.pub_list_menu_dev_export) {
      DevTools.exportData(this);
      return true;
    }
    else if (id == R.id.pub_list_menu_dev_consume_all) {
      return true;
    }
    else if (id == R.id.pub_list_menu_account) {
      startKodiakForm(AuthenticatedKodiakActivity.KodiakForm.ACCOUNT_DETAILS, null);
      return true;
    }
    else if (id == R.id.pub_list_menu_password) {
      startKodiakForm(AuthenticatedKodiakActivity.KodiakForm.CHANGE_PASSWORD, null);
      return true;
    }
    else if (id == R.id.pub_list_menu_activation_code) {
      startKodiakForm(AuthenticatedKodiakActivity.KodiakForm.ACTIVATION_CODE, null);
      return true;
    }
    else if (id == R.id.pub_list_menu_enable_sync) {
      AccountHelper.enableSync(BearApplication.instance);
      return true;
    }
    else if (id == R.id.pub_list_help) {
      Intent helpIntent = new Intent(this, HelpReaderActivity.class);
      helpIntent.putExtra("uk.co.dalnotra.reader.helppage", HelpReaderActivity.HelpPage.LIBRARY);
      startActivity(helpIntent);
      return true;
    }
    else if (id == R.id.pub_list_menu_awards) {
      AwardsCallback callback = new AwardsCallback();
      AwardsTask task = new AwardsTask(callback);
      task.executeOnExecutor(AppExecutors.background());
      return true;
    }
    else if (id == R.id.pub_list_welcome_video) {
      String url = WelcomePrefs.getUrl(this);
      if (url != null) {
        // The shown flag is set before launching, so the video counts as shown once the user opens
        // it from the menu.
        WelcomePrefs.setShown(BearApplication.instance, true);
        Intent videoIntent = new Intent(this, WelcomeVideoActivity.class)
            .putExtra("url", url);
        startActivity(videoIntent);
      }
      return true;
    }
    else if (id == R.id.library_devel_reset_welcome_flag) {
      WelcomePrefs.setShown(this, false);
      return true;
    }
    else if (id == R.id.library_devel_forget_welcome_video) {
      WelcomePrefs.forget(this, null, null);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public final void onPause() {
    super.onPause();
    // Undoes the registration made by publicationExtractor.register() in onResume; the two calls
    // must stay paired.
    publicationExtractor.context.unregisterReceiver(publicationExtractor.receiver);
    // Cleared before unregistering so any offer still in flight will not show a dialog while
    // paused.
    welcomeVideoListener.active = false;
    WelcomePrefs.preferences(this).unregisterOnSharedPreferenceChangeListener(welcomeVideoListener);
  }

  @Override
  public final void onResume() {
    super.onResume();

    long retrievedAge = System.currentTimeMillis() - getSharedPreferences("reader", Context.MODE_PRIVATE)
        .getLong("publist-retrieved", 0L);
    // A negative age, from a clock set back, counts as stale just like one over the limit.
    if ((retrievedAge < 0L) || (retrievedAge > PUBLIST_TTL)) {
      loadPublications(/* showErrors */ false);
    }
    long now = System.currentTimeMillis();
    long fullSyncAge = now - getSharedPreferences("reader", Context.MODE_PRIVATE)
        .getLong("tracking-full-sync", 0L);
    // A due full sync takes precedence; the partial-sync check runs only when the full sync is
    // still fresh.
    if ((fullSyncAge < 0L) || (fullSyncAge > CONFIG_TTL)) {
      TrackingSync.sync(/* full */ true);
      WelcomePrefs.setTrackingSync(this, /* full */ true);
    }
    else {
      long partSyncAge = now - getSharedPreferences("reader", Context.MODE_PRIVATE)
          .getLong("tracking-part-sync", 0L);
      if ((partSyncAge < 0L) || (partSyncAge > PART_SYNC_TTL)) {
        TrackingSync.sync(/* full */ false);
        WelcomePrefs.setTrackingSync(this, /* full */ false);
      }
    }
    publicationExtractor.register();
    WelcomePrefs.preferences(this).registerOnSharedPreferenceChangeListener(welcomeVideoListener);
    // Set after registering so the offer below, and any later preference change, may show the
    // dialog while resumed.
    welcomeVideoListener.active = true;
    welcomeVideoListener.offerWelcomeVideoIfNeeded();
  }

  public final void openPublicationDetails (String code) {
    Context context = getApplicationContext();
    Intent detailsIntent = new Intent(context, PublicationDetailsActivity.class)
        .putExtra("pubcode", code);
    startActivity(detailsIntent);
  }

  @Override
  public final void onActivityResult (int requestCode, int result, Intent intent) {
    // Handles results from forms launched by startKodiakForm; result 1 triggers a quiet reload,
    // and other results are ignored without reaching the superclass.
    if (requestCode == 102) {
      if (result == 1) {
        loadPublications(/* showErrors */ false);
      }
      return;
    }
    super.onActivityResult(requestCode, result, intent);
  }

  @Override
  public final void onRequestPermissionsResult (
      int requestCode, String[] permissions, int[] granted) {
    super.onRequestPermissionsResult(requestCode, permissions, granted);
    // Code 2201 marks permission requests whose outcome DevTools handles.
    if (requestCode == 2201) {
      DevTools.handlePermissions(this, granted);
    }
  }

  /**
   * After the activity has stopped, make sure nothing ends up "queued"
   * and won't redisplay the next time the activity or another one in
   * the library is shown.
   */
  @Override
  public final void onStop () {
    super.onStop();
    // Skipped during rotation and other configuration changes so states survive the recreation.
    if (! isChangingConfigurations()) {
      DownloadStates.localModules.clear();
      for (Map.Entry<String,DownloadStates.State> itemNow: DownloadStates.states.entrySet()) {
        DownloadStates.State stateNow = itemNow.getValue();
        // Local, completed and failed-update entries go back to UNREQUESTED; other states are
        // kept.
        if ((stateNow == DownloadStates.State.LOADED_LOCAL) || (stateNow == DownloadStates.State.DOWNLOAD_COMPLETED)
            || (stateNow == DownloadStates.State.UPDATE_FAILED)) {
          itemNow.setValue(DownloadStates.State.UNREQUESTED);
        }
      }
    }
  }

  /** A helper for displaying (once only) the welcome video dialog. */
  public final class WelcomeVideoOfferListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * True only between onResume and onPause, so dialogs are offered only to a resumed activity.
     */
    public boolean active;

    public final void offerWelcomeVideoIfNeeded () {
      SharedPreferences prefs = getSharedPreferences(
          "reader", Context.MODE_PRIVATE);
      boolean nowPresent = (prefs.getString("welcome-video-url", null) != null);
      // When the URL's presence no longer matches what the menu was built with, the menu is
      // rebuilt to add or drop the video item.
      if (hasWelcomeVideo != nowPresent) {
        invalidateOptionsMenu();
      }
      // The dialog needs a stored URL, a resumed activity and the "have-offered-welcome-video"
      // flag still false.
      if (nowPresent && active && ! prefs.getBoolean("have-offered-welcome-video", false)) {
        String url = WelcomePrefs.getUrl(LibraryActivity.this);
        if (url != null) {
          // A dialog fragment already under this tag and showing blocks a second copy; one that
          // exists but is not showing is replaced.
          Fragment existing = getSupportFragmentManager().findFragmentByTag("welcome-video-dialog");
          if (existing instanceof DialogFragment) {
            Dialog dialog = ((DialogFragment) existing).getDialog();
            if ((dialog != null) && dialog.isShowing()) {
              // There's an existing instance of the fragment and it's showing, so
              // don't show another.
              return;
            }
          }
          WelcomeVideoDialog videoDialog = new WelcomeVideoDialog();
          Bundle args = new Bundle();
          args.putString("initial-url", url);
          videoDialog.setArguments(args);
          videoDialog.show(getSupportFragmentManager(), "welcome-video-dialog");
        }
      }
    }

    @Override
    public final void onSharedPreferenceChanged (
        SharedPreferences prefs, String key) {
      // Only changes to the video URL key re-run the offer; other preference changes are ignored.
      if ("welcome-video-url".equals(key)) {
        offerWelcomeVideoIfNeeded();
      }
    }
  }

  /** Shows library load errors in an alert. */
  public final class ErrorDialogCallback extends ErrorCallback {

    @Override
    public final void showError (String errorMessage) {
      DialogUtils.showAlert(LibraryActivity.this,
          getString(R.string.error_title_library_load_failed), errorMessage);
    }
  }

  /** Ignores library load errors. */
  public class ErrorCallback implements Loader.Callback {

    @Override
    public void showError (String errorMessage) {
    }
  }

  /** Listener passed to the awards task. */
  public final class AwardsCallback implements AwardsListener {

    @Override
    public final void showAwards (List<String> awards, String errorMessage) {
      if (errorMessage != null) {
        // An error message takes priority over the list; otherwise awards appear one per line,
        // e.g. ["A", "B"] shows "A\nB", and an empty list shows the no-awards text.
        DialogUtils.showAlert(LibraryActivity.this, getString(R.string.pub_list_menu_awards), errorMessage);
      }
      else {
        DialogUtils.showAlert(LibraryActivity.this, getString(R.string.pub_list_menu_awards),
            awards.isEmpty() ? getString(R.string.awards_none) : TextUtils.join("\n", awards));
      }
    }
  }
}
