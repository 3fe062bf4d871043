package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Makes an intent for a screen that carries on from the calling one, with the caller's extras (its "pubcode"). */
public final class IntentFactory {
    public static Intent createIntent(Context context, Class<?> target) {
        Intent intent = new Intent(context, target);
        if (context instanceof Activity) {
            intent.putExtras(((Activity) context).getIntent());
        }
        return intent;
    }
}
