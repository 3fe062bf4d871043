/*
 * Provides the shared part of a login form. The subclass supplies the layout, and onCreateView
 * finds the three views in it and sends clicks on the login button to the subclass's
 * attemptLogin().
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import uk.org.unitasacademy.R;

/** A login form: its layout has the password field, the login button and a secondary button. */
public abstract class BaseLoginFragment extends Fragment {
    public EditText passwordField;
    public View loginButton;
    public View secondaryButton;

    /**
     * The layout must contain password, login_button and secondary_button. A missing login_button
     * makes onCreateView throw NullPointerException.
     */
    public abstract int getLayoutId();

    public abstract void attemptLogin();

    public abstract void setFormEnabled(boolean formEnabled);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        passwordField = view.findViewById(R.id.password);
        loginButton = view.findViewById(R.id.login_button);
        loginButton.setOnClickListener(button -> attemptLogin());
        secondaryButton = view.findViewById(R.id.secondary_button);
        return view;
    }
}
