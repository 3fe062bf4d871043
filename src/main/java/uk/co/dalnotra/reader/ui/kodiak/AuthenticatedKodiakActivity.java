/*
 * Builds the form path from the KodiakForm extra and reports result code 1 when the done URL is
 * reached.
 */
package uk.co.dalnotra.reader.ui.kodiak;

import android.net.Uri;

/** A signed-in user's Kodiak form; finishing it gives result 1, so the library reloads. */
public class AuthenticatedKodiakActivity extends KodiakFormActivity {

    public enum KodiakForm {
        ACTIVATION_CODE("activation-code/"),
        ACCOUNT_DETAILS("account/"),
        CHANGE_PASSWORD("password/");

        public final String path;

        KodiakForm(String path) {
            this.path = path;
        }
    }

    @Override
    public String formPath() {
        // The form extra is required; the optional extra path is appended, so ACCOUNT_DETAILS with
        // "edit" gives "account/edit", and without it just "account/".
        KodiakForm form = (KodiakForm) getIntent().getSerializableExtra("uk.co.dalnotra.reader.kodiakform");
        String extraPath = getIntent().getStringExtra("uk.co.dalnotra.reader.kodiakextrapath");
        return form.path + (extraPath == null ? "" : extraPath);
    }

    @Override
    public void onDone(Uri doneUrl) {
        setResult(1);
        finish();
    }
}
