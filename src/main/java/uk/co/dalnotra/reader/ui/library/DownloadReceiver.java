package uk.co.dalnotra.reader.ui.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import database.PublicationDatabase;

/**
 * A {@link BroadcastReceiver} for handling notification click events relating to
 * download progress and completion.
 */
public class DownloadReceiver extends BroadcastReceiver {
  @Override
  public final void onReceive (Context context, Intent intent) {
    // A summary notification can carry several IDs or none; only a single ID is matched to a
    // publication.
    long[] ids = intent.getLongArrayExtra("extra_click_download_ids");
    Intent detailsIntent = new Intent(context, LibraryActivity.class);
    if ((ids != null) && (ids.length == 1)) {
      // This is just clicking on one download's notification.
      // Detect the download and, if it's present, open directly on the
      // publication's details page.
      // This won't work for the summary notification, though.
      PublicationDatabase.Publication pub = PublicationDatabase.findByDownloadId(ids[0]);
      if (pub != null) {
        detailsIntent.putExtra("pub_details", pub.code);
      }
    }
    // The new task is needed because a receiver context is not an activity; the library is cleared
    // to become the only screen.
    detailsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
        | Intent.FLAG_ACTIVITY_CLEAR_TASK
        | Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(detailsIntent);
  }
}
