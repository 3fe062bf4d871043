package redirect;

import android.app.Activity;
import android.content.Intent;

/** Finds where a launch should go instead of the library: an Intent carried in the launch intent. */
public final class IntentRedirector {
    public static final String EXTRA_REDIRECT = "redirect";
    public final Activity activity;

    public IntentRedirector(Activity activity) {
        this.activity = activity;
    }

    public Intent getRedirectIntent(Intent launchIntent) {
        return launchIntent == null ? null : (Intent) launchIntent.getParcelableExtra(EXTRA_REDIRECT);
    }
}
