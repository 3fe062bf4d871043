package ui;

import androidx.fragment.app.DialogFragment;

/** The base of the app's dialogs. */
public class AppDialogFragment extends DialogFragment {
}
