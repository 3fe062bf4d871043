/*
 * Dialog fragment that records the offer in WelcomePrefs as soon as its dialog is built and, on
 * Watch, starts WelcomeVideoActivity with the URL read from the "initial-url" argument; Later only
 * dismisses.
 */
package views;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import uk.co.dalnotra.reader.ui.library.WelcomeVideoActivity;
import uk.org.unitasacademy.R;
import util.WelcomePrefs;

/** Offers the welcome video once: showing the offer sets the offered flag, Watch opens the video. */
public class WelcomeVideoDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set when the dialog is created rather than on a button press, so the offer counts as
        // made however the dialog is closed.
        WelcomePrefs.setShown(requireContext(), true);
        final String url = getArguments().getString("initial-url");
        return new AlertDialog.Builder(requireContext()).setTitle(R.string.welcome_video_title)
                .setMessage(R.string.welcome_video_message).setNegativeButton(R.string.welcome_video_later, null)
                .setPositiveButton(R.string.welcome_video_watch, (dialog, which) ->
                        startActivity(new Intent(requireContext(), WelcomeVideoActivity.class).putExtra("url", url)))
                .create();
    }
}
