/*
 * Fetches the award names from the API's awards path on a background thread and reports them on
 * the main thread. doInBackground keeps any exception's message in errorMessage, and onPostExecute
 * passes it to the listener with whatever awards were collected.
 */
package tracking;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import settings.ReaderSettings;
import uk.co.dalnotra.reader.core.BearApplication;

/** Fetches the user's awards from the API. */
public final class AwardsTask extends AsyncTask<Void, Void, List<String>> {
    private final AwardsListener listener;
    /**
     * Written on the background thread and read in onPostExecute; null means the fetch succeeded.
     */
    private String errorMessage;

    public AwardsTask(AwardsListener listener) {
        this.listener = listener;
    }

    @Override
    protected List<String> doInBackground(Void... params) {
        List<String> awards = new ArrayList<>();
        try {
            JSONArray list = new JSONObject(ReaderSettings.request(BearApplication.instance, "awards", null)).getJSONArray("awards");
            for (int i = 0; i < list.length(); i++) {
                awards.add(list.getString(i));
            }
        } catch (Exception e) {
            errorMessage = e.getMessage();
        }
        // On failure the list is still returned, empty or partial, so the listener always gets a
        // non-null list.
        return awards;
    }

    @Override
    protected void onPostExecute(List<String> awards) {
        listener.showAwards(awards, errorMessage);
    }
}
