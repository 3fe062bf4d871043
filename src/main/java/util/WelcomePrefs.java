package util;

import android.content.Context;
import android.content.SharedPreferences;

import app.settings.AppPreferences;

/** What the app knows of the welcome video and of the last tracking syncs. */
public final class WelcomePrefs {

    public static SharedPreferences preferences(Context context) {
        return AppPreferences.getSharedPreferences(context);
    }

    public static String getUrl(Context context) {
        return preferences(context).getString("welcome-video-url", null);
    }

    /** Records whether the video has been offered. */
    public static void setShown(Context context, boolean shown) {
        preferences(context).edit().putBoolean("have-offered-welcome-video", shown).apply();
    }

    /** Sets the video's URL and offered flag to the given values; null forgets each. */
    public static void forget(Context context, String url, Boolean shown) {
        SharedPreferences.Editor editor = preferences(context).edit().putString("welcome-video-url", url);
        (shown == null ? editor.remove("have-offered-welcome-video") : editor.putBoolean("have-offered-welcome-video", shown)).apply();
    }

    /** Records the time of a full or part tracking sync. */
    public static void setTrackingSync(Context context, boolean full) {
        preferences(context).edit().putLong(full ? "tracking-full-sync" : "tracking-part-sync", System.currentTimeMillis()).apply();
    }
}
