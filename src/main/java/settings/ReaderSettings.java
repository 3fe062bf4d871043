package settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.settings.AppPreferences;
import uk.org.unitasacademy.R;

/**
 * The reader's account settings: the auth token, the user id kind and the API root, and the calls
 * to the API that use them.
 */
public final class ReaderSettings {

    private static SharedPreferences preferences(Context context) {
        return AppPreferences.getSharedPreferences(context);
    }

    public static String getAuthToken(Context context) {
        return preferences(context).getString("auth-token", null);
    }

    public static void setUseXpId(Context context, boolean useXpId) {
        preferences(context).edit().putBoolean("use-xp-id", useXpId).apply();
    }

    /** Sets the API root; null goes back to the built-in one. */
    public static void setApiRoot(Context context, String apiRoot) {
        preferences(context).edit().putString("api-root", apiRoot).apply();
    }

    public static String getApiRoot(Context context) {
        String root = preferences(context).getString("api-root", null);
        return root != null ? root : context.getString(R.string.api_root);
    }

    /**
     * Calls the API at the root: a GET, or a form POST when there is a body. The auth token goes
     * along when there is one. Gives the answer's text; an error status throws an IOException
     * whose message starts with the status.
     */
    public static String request(Context context, String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(getApiRoot(context) + path).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            String token = getAuthToken(context);
            if (token != null) {
                connection.setRequestProperty("Authorization", token);
            }
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes("UTF-8"));
                }
            }
            int status = connection.getResponseCode();
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                if (status >= 400) {
                    throw new IOException(status + " " + body.toString("UTF-8"));
                }
                return body.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
