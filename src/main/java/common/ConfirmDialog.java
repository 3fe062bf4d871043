/*
 * Confirms a full reset. On OK it clears the preferences, rebuilds the database empty and restarts
 * at the login screen; Cancel does nothing.
 */
package common;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.database.InfoDatabase;
import app.settings.AppPreferences;
import uk.co.dalnotra.reader.ui.login.LoginActivity;
import uk.org.unitasacademy.R;

/** Asks before a reset: signing out and clearing the local data, then back to the login. */
public class ConfirmDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext()).setTitle(R.string.reset_title).setMessage(R.string.reset_message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Uses commit() rather than apply() so the cleared preferences are on disk
                    // before the login screen starts.
                    AppPreferences.getSharedPreferences(requireContext()).edit().clear().commit();
                    InfoDatabase database = InfoDatabase.getInstance();
                    // The drop must come before onCreate, which recreates the schema, so the
                    // result is empty tables rather than the old data.
                    database.dropAllTables(database.getWritableDatabase());
                    database.onCreate(database.getWritableDatabase());
                    // NEW_TASK together with CLEAR_TASK removes the current screens, so pressing
                    // Back cannot return to screens built on the deleted data.
                    startActivity(new Intent(requireContext(), LoginActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }).create();
    }
}
