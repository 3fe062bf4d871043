/*
 * Fetches the publication list on a background thread and merges it into the publications table.
 * Unknown codes are inserted as new rows, and known ones get a new server version when it has
 * changed. It also stores the welcome video URL when it changes. onPostExecute then records on the
 * main thread whether the load succeeded, and passes any error to the callback.
 */
package loader;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

import database.PublicationDatabase;
import executor.AppExecutors;
import settings.ReaderSettings;
import uk.co.dalnotra.reader.core.BearApplication;
import util.DownloadStates;
import util.WelcomePrefs;

/**
 * Loads the user's publication list from the API into the publications table, with the welcome
 * video's URL.
 */
public final class Loader {

    public interface Callback {
        void showError(String errorMessage);
    }

    public static void load(final Callback callback) {
        // Runs on the shared thread pool, so it can run alongside other background work.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    JSONObject answer = new JSONObject(ReaderSettings.request(BearApplication.instance, "publications", null));
                    JSONArray list = answer.getJSONArray("publications");
                    // The existing rows are read once before the loop, and each item from the
                    // server is checked against this map.
                    Map<String, PublicationDatabase.Publication> known = PublicationDatabase.all();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        String code = item.getString("code");
                        // An item without a version counts as version 1.
                        int version = item.optInt("version", 1);
                        PublicationDatabase.Publication publication = known.get(code);
                        if (publication == null) {
                            String title = item.getString("title");
                            // A new row has the server's version as serverVersion and version -1,
                            // download id -1, download status 1, and its title reused as the sort
                            // title. The other fields are fixed starting values.
                            PublicationDatabase.insert(new PublicationDatabase.Publication(title, code, null,
                                    item.optString("description", null), -1, version, -1L, 1, -1, -1, null, null, 10, null, 0, 0, 0,
                                    title, 0, false, 0, null, 101, false, 201, null, null, null, null, null, null, null, 0,
                                    null, 0));
                        } else if (publication.serverVersion != version) {
                            // Only rows whose server version differs are written, so an unchanged
                            // list causes no saves or change notifications.
                            publication.serverVersion = version;
                            publication.save();
                        }
                    }
                    String url = answer.optString("welcomeVideoUrl", null);
                    // The URL is stored only when the answer includes one and it differs from the
                    // stored value.
                    if (url != null && !url.equals(WelcomePrefs.getUrl(BearApplication.instance))) {
                        WelcomePrefs.preferences(BearApplication.instance).edit().putString("welcome-video-url", url).apply();
                    }
                    return null;
                } catch (Exception e) {
                    // Any failure, such as a network error or a missing "publications" or "code",
                    // stops the loop. Rows already inserted or saved stay written.
                    return String.valueOf(e.getMessage());
                }
            }

            @Override
            protected void onPostExecute(String errorMessage) {
                // loaded is true only when the whole load finished without an exception, and it is
                // set on the main thread.
                DownloadStates.loaded = errorMessage == null;
                if (errorMessage != null) {
                    callback.showError(errorMessage);
                }
            }
        }.executeOnExecutor(AppExecutors.background());
    }
}
