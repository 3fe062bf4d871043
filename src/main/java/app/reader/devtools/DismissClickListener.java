package app.reader.devtools;

import android.content.DialogInterface;

/**
 * Click handler to just dismiss the dialog without performing actions
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button index is ignored; any click only closes the dialog.
        dialog.dismiss();
    }

}
