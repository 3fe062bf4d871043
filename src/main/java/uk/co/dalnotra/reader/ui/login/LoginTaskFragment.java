/*
 * Retained, viewless fragment that receives a LoginTask's result and holds it until an activity
 * implementing LoginTaskListener can take it. The task calls onLoginSucceeded or onLoginFailed,
 * which store the outcome, set state to 3 and try to deliver. onStart and onResume try again, so a
 * result that arrives during a configuration change reaches the new activity.
 */
package uk.co.dalnotra.reader.ui.login;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import auth.LoginCallback;

import util.StateOrdinals;

public class LoginTaskFragment extends Fragment implements LoginCallback
{
	public interface LoginTaskListener
	{
		void setFormEnabled(boolean formEnabled);

		void onLoginComplete(boolean bypassLogin, String authToken, String userIdentifier, String action);
		void onLoginError(String errorMessage);
	}

	// 1 while idle, 2 while a login is running
	public int state = 1;
	public boolean loginSucceeded = false;
	public boolean bypassLogin = false;
	public String authToken = null;
	public String userIdentifier = null;
	public String errorMessage = null;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public final void onStart()
	{
		super.onStart();
		deliverResult(getActivity());
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		deliverResult(getActivity());
	}

	@Override
	public final void onLoginSucceeded(boolean bypassLogin, String authToken, String userIdentifier)
	{
		this.loginSucceeded = true;
		this.bypassLogin = bypassLogin;
		this.authToken = authToken;
		this.userIdentifier = userIdentifier;
		state = 3;
		deliverResult(getActivity());
	}

	@Override
	public final void onLoginFailed(String errorMessage)
	{
		this.loginSucceeded = false;
		this.errorMessage = errorMessage;
		state = 3;
		deliverResult(getActivity());
	}

	public final void deliverResult(Activity activity)
	{
		// While detached nothing happens and the stored state waits for the next call. The case
		// comes from StateOrdinals.ordinal of state; the reporting case resets state to 1 so later
		// lifecycle calls do not report twice and a new login can start.
		if (isAdded() && activity instanceof LoginTaskListener)
		{
			LoginTaskListener listener = (LoginTaskListener)activity;
			switch (StateOrdinals.ordinal(state))
			{
				case 0:
					listener.setFormEnabled(true);
					break;
				case 1:
					listener.setFormEnabled(false);
					break;
				case 2:
					if (loginSucceeded)
					{
						listener.onLoginComplete(bypassLogin, authToken, userIdentifier, null);
					}
					else
					{
						listener.onLoginError(errorMessage);
					}
					state = 1;
					break;
			}
		}
	}
}
