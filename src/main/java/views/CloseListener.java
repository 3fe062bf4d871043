/*
 * Click listener that calls finish() on the activity it was given, so any view it is set on closes
 * that screen.
 */
package views;

import android.app.Activity;
import android.view.View;

/** Closes the screen. */
public final class CloseListener implements View.OnClickListener {
    private final Activity activity;

    public CloseListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
