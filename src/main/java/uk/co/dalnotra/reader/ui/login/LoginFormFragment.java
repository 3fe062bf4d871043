/*
 * Login form fragment for the XP sign-in flow: it validates the entered name and password, sets
 * the API root, and hands credentials to the hosting activity as a LoginFormListener. Its register
 * and forgot-password buttons disable the form, clear the API root, and start other activities for
 * a result. A successful registration returns through onActivityResult and is passed on as
 * onRegistered. setFormEnabled switches every input and button together, and the host uses it to
 * lock the form while a login runs.
 */
package uk.co.dalnotra.reader.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import auth.LoginCredentials;

import fragments.BaseLoginFragment;

import settings.ReaderSettings;

import uk.co.dalnotra.reader.ui.kodiak.ForgotPasswordActivity;
import uk.co.dalnotra.reader.ui.kodiak.RegisterActivity;
import uk.org.unitasacademy.R;

public class LoginFormFragment extends BaseLoginFragment
{
	public static final int DEFAULT_FLAG = 0;
	/**
	 * These request codes tell results apart in onActivityResult; only a register result carries
	 * data that is used.
	 */
	private static final int REGISTER_REQUEST_CODE = 201;
	private static final int FORGOT_REQUEST_CODE = 202;
	
	public EditText emailField;
	public Button registerButton;
	public Button forgotButton;

	/**
	 * Both calls are made only after an instanceof check on the host, so a host that does not
	 * implement this receives nothing.
	 */
	public interface LoginFormListener
	{
		// action e.g. "use_code"
		void onRegistered(final String serial, final String userIdentifier, final String action);
		void onLoginSubmitted(LoginCredentials credentials);
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		FragmentActivity activity = getActivity();
		if (activity == null)
		{
			return;
		}

		// Both buttons disable the form before launching, so every returning result re-enables it
		// unless a registration is being handed on; returning from forgot-password or cancelling
		// registration both re-enable it.
		boolean keepFormDisabled = false;
		if (requestCode == REGISTER_REQUEST_CODE && resultCode == Activity.RESULT_OK)
		{
			if (null != data)
			{
				final String serial = data.getStringExtra("uk.co.dalnotra.reader.token");
				final String userIdentifier = data.getStringExtra("uk.co.dalnotra.reader.user_identifier");
				final String action = data.getStringExtra("uk.co.dalnotra.reader.action");
				// Needs both serial and user identifier plus a listener host; otherwise it is
				// treated like a cancelled registration. action may be null.
				if (null != serial && null != userIdentifier && activity instanceof LoginFormListener)
				{
					((LoginFormListener)activity).onRegistered(serial, userIdentifier, action);
					keepFormDisabled = true;	// while the login completes
				}
			}
		}

		setFormEnabled(!keepFormDisabled);
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View result = super.onCreateView(inflater, container, savedInstanceState);

		// The register and forgot buttons get listeners only when shown; when hidden they stay as
		// the layout has them but are still switched by setFormEnabled.
		registerButton = result.findViewById(R.id.register_button);
		boolean hideRegisterButton = getResources().getBoolean(R.bool.hide_self_registration);
		if(!hideRegisterButton)
		{
			registerButton.setVisibility(View.VISIBLE);
			registerButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					setFormEnabled(false);
					Context context = getActivity();
					if (context != null)
					{
						// Clears any API root set by an earlier attemptLogin before the
						// registration screen starts.
						ReaderSettings.setApiRoot(context, null);

						Intent registerIntent = new Intent(context.getApplicationContext(), RegisterActivity.class);
						startActivityForResult(registerIntent, REGISTER_REQUEST_CODE);
					}
				}
			});
		}
		
		emailField = result.findViewById(R.id.email);
		// Shows the user-name variant of the hint when user names are advertised, matching the
		// rejection message chosen in LoginActivity.
		int userNameHint = R.string.prompt_xp_login_name;
		if(getResources().getBoolean(R.bool.advertise_xp_user_names))
		{
			userNameHint = R.string.prompt_xp_login_name_with_user_names;
		}
		emailField.setHint(userNameHint);

		forgotButton = result.findViewById(R.id.forgot_button);
		boolean allowPasswordReset = getResources().getBoolean(R.bool.allow_password_reset);
		if(allowPasswordReset)
		{
			forgotButton.setVisibility(View.VISIBLE);
			forgotButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					setFormEnabled(false);
					Context context = getActivity();
					if (context != null)
					{
						ReaderSettings.setApiRoot(context, null);

						Intent passwordIntent = new Intent(context.getApplicationContext(), ForgotPasswordActivity.class);
						startActivityForResult(passwordIntent, FORGOT_REQUEST_CODE);
					}
				}
			});
		}

		return result;
	}

	@Override
	public final int getLayoutId()
	{
		return R.layout.login_ui_xp_fragment;
	}

	@Override
	public final void attemptLogin()
	{
		Context context = getActivity();

		// Reset errors.
		emailField.setError(null);
		passwordField.setError(null);

		// Store values at the time of the login attempt.
		String email = emailField.getText().toString();
		String password = passwordField.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// Check for a valid password, if the user entered one.
		if(TextUtils.isEmpty(password))
		{
			passwordField.setError(context.getString(R.string.error_field_required));
			focusView = passwordField;
			cancel = true;
		}
		else if(password.length() < 2)
		{
			passwordField.setError(context.getString(R.string.error_invalid_password));
			focusView = passwordField;
			cancel = true;
		}

		// Check for a valid email address.
		if(TextUtils.isEmpty(email))
		{
			emailField.setError(context.getString(R.string.error_field_required));
			focusView = emailField;
			cancel = true;
		}

		if(cancel)
		{
			// There was an error; don't attempt login and focus the first form field with an error.
			focusView.requestFocus();
		}
		else
		{
			// If the login name matches the backdoor pattern, use the backdoor API root; otherwise clear it.
			String backdoorEmailRegexp = getResources().getString(R.string.backdoor_email_regexp);
			// An empty regexp turns the backdoor off; otherwise String.matches needs the whole
			// name to match. The root is written either way, so a normal name resets it to null.
			boolean isMobileRoot = (!backdoorEmailRegexp.equals("") && email.matches(backdoorEmailRegexp));

			String defaultServerRoot = null;
			if(isMobileRoot)
			{
				defaultServerRoot = getResources().getString(R.string.backdoor_mobapi_root);
			}
			ReaderSettings.setApiRoot(context, defaultServerRoot);

			// We have a valid set of credentials, assign them to our credential object in preparation
			// for passing them to our listener.
			LoginCredentials credentials = new LoginCredentials();
			credentials.userName = email;
			credentials.password = password;

			// Hide the keyboard and send the user name and password to the listener.
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			if(emailField.hasFocus())
			{
				imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
			}
			if(passwordField.hasFocus())
			{
				imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
			}

			FragmentActivity activity = getActivity();
			// A host that is not a LoginFormListener receives nothing, and the form stays enabled.
			if (activity instanceof LoginFormListener)
			{
				((LoginFormListener)activity).onLoginSubmitted(credentials);
			}
		}
	}

	@Override
	public final void setFormEnabled(boolean formEnabled)
	{
		// Covers the base class's password field, login button and secondary button as well as
		// this fragment's own widgets, so all six change together.
		emailField.setEnabled(formEnabled);
		passwordField.setEnabled(formEnabled);
		loginButton.setEnabled(formEnabled);
		registerButton.setEnabled(formEnabled);
		forgotButton.setEnabled(formEnabled);
		secondaryButton.setEnabled(formEnabled);
	}
}
