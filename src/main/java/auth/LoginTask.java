/*
 * Sends a login on a background thread and passes the result to the callback on the main thread.
 * The caller fills in the public fields before executing. doInBackground either returns the parsed
 * answer or sets errorMessage and returns null, and onPostExecute uses that null to choose between
 * the two callback methods.
 */
package auth;

import android.net.Uri;
import android.os.AsyncTask;

import org.json.JSONObject;

import settings.ReaderSettings;
import uk.co.dalnotra.reader.core.BearApplication;

/**
 * Posts the credentials to the API's requestType and tells the callback what it answered: a
 * token and user identifier, a bypass, or the rejected message.
 */
public final class LoginTask extends AsyncTask<Void, Void, JSONObject> {
    public String requestType;
    public LoginCredentials credentials;
    public LoginCallback callback;
    public boolean xpLogin;
    public int rejectedMessageId;
    private String errorMessage;

    @Override
    protected JSONObject doInBackground(Void... params) {
        // Uri.Builder percent-encodes each value, giving a form body such as
        // user_name=a%40b&password=x&xp_login=false.
        String form = new Uri.Builder().appendQueryParameter("user_name", credentials.userName)
                .appendQueryParameter("password", credentials.password)
                .appendQueryParameter("xp_login", String.valueOf(xpLogin)).build().getEncodedQuery();
        try {
            return new JSONObject(ReaderSettings.request(BearApplication.appContext, requestType, form));
        } catch (Exception e) {
            // A message that starts with "403" is replaced by the string resource
            // rejectedMessageId. Any other message is passed on as is, and a null message becomes
            // the text "null".
            errorMessage = e.getMessage() != null && e.getMessage().startsWith("403")
                    ? BearApplication.appContext.getString(rejectedMessageId) : String.valueOf(e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        if (answer == null) {
            callback.onLoginFailed(errorMessage);
        } else {
            // When "bypass" is absent it reads as false. A missing token or user_identifier
            // arrives as null.
            callback.onLoginSucceeded(answer.optBoolean("bypass"), answer.optString("token", null),
                    answer.optString("user_identifier", null));
        }
    }
}
