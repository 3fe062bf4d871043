package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's preferences: all of them live in the "reader" file. */
public final class AppPreferences {
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("reader", Context.MODE_PRIVATE);
    }
}
