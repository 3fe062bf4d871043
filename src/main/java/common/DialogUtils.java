/*
 * Shows a title and message in a dialog fragment. The text travels in the fragment's arguments,
 * and MessageDialog reads it back when the dialog is built.
 */
package common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/** Shows a message with a title and an OK button. */
public final class DialogUtils {

    public static void showMessage(FragmentManager fragmentManager, String title, String message) {
        MessageDialog dialog = new MessageDialog();
        // Keeping the text in arguments lets the dialog rebuild itself with the same text after
        // the fragment is recreated, for example on rotation.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        dialog.setArguments(args);
        dialog.show(fragmentManager, "message");
    }

    /** The same, for a screen's context. */
    public static void showAlert(Context context, String title, String message) {
        // The context must be a FragmentActivity; any other context throws ClassCastException
        // here.
        showMessage(((FragmentActivity) context).getSupportFragmentManager(), title, message);
    }

    public static class MessageDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // getArguments() is non-null only for dialogs created through showMessage. A missing
            // title or message shows as empty.
            return new AlertDialog.Builder(requireContext()).setTitle(getArguments().getString("title"))
                    .setMessage(getArguments().getString("message")).setPositiveButton(android.R.string.ok, null).create();
        }
    }
}
