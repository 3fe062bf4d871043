package uk.co.dalnotra.reader.ui.kodiak;

import android.content.Intent;
import android.net.Uri;

/** Self registration; when done it hands back the new account's token, user identifier and action. */
public class RegisterActivity extends KodiakFormActivity {

    @Override
    public String formPath() {
        return "register";
    }

    @Override
    public void onDone(Uri doneUrl) {
        setResult(RESULT_OK, new Intent()
                .putExtra("uk.co.dalnotra.reader.token", doneUrl.getQueryParameter("token"))
                .putExtra("uk.co.dalnotra.reader.user_identifier", doneUrl.getQueryParameter("user_identifier"))
                .putExtra("uk.co.dalnotra.reader.action", doneUrl.getQueryParameter("action")));
        finish();
    }
}
