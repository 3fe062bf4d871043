/*
 * Entry screen that either sends a signed-in user on to the library or shows the login form.
 * onCreate branches on whether ReaderSettings holds an auth token. With one, it shows a splash,
 * then either waits on a retained SplashDelayFragment or follows a redirect at once. Without one,
 * it adds LoginFormFragment, whose submissions reach onLoginSubmitted and run a LoginTask through
 * a retained LoginTaskFragment that later calls onLoginComplete or onLoginError. Each completion
 * path ends in launchLibrary, which starts the redirect intent or LibraryActivity and finishes
 * this activity.
 */
package uk.co.dalnotra.reader.ui.login;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import auth.LoginCredentials;
import auth.LoginTask;

import base.BaseActivity;

import common.DialogUtils;

import fragments.BaseLoginFragment;
import fragments.SplashFragment;

import redirect.IntentRedirector;

import session.LoginSession;

import settings.ReaderSettings;

import tasks.TaskExecutors;

import uk.co.dalnotra.reader.core.BearApplication;
import uk.co.dalnotra.reader.ui.library.LibraryActivity;
import uk.org.unitasacademy.R;

public class LoginActivity extends BaseActivity implements LoginFormFragment.LoginFormListener,
		LoginTaskFragment.LoginTaskListener, SplashDelayFragment.SplashDelayListener
{
	/**
	 * Consulted twice: in onCreate to choose the branch, and in launchLibrary to choose the
	 * target, both times with this activity's own launch intent.
	 */
	public IntentRedirector redirector = new IntentRedirector(this);

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final String packageName = getIntent().getStringExtra("packageName");
		// Counts as packaged only when the "packageName" extra names this app's own package; a
		// missing extra or any other name does not.
		final boolean isPackaged = packageName != null && packageName.equals(getPackageName());
		final Intent redirectIntent = redirector.getRedirectIntent(getIntent());

		// Launched on top of another task without a redirect: nothing to do here
		if (redirectIntent == null && !isPackaged && !isTaskRoot())
		{
			finish();
			return;
		}

		setContentView(R.layout.login_activity);

		// Only a non-null token counts; its value is not checked here.
		boolean loggedIn = false;
		if(ReaderSettings.getAuthToken(this) != null)
		{
			loggedIn = true;
		}

		// A token is present: show the splash, then go on to the library
		if(loggedIn == true)
		{
			// On recreation the fragment manager restores the splash itself, so adding it again
			// would stack a second copy.
			if(savedInstanceState == null)
			{
				SplashFragment fragment = new SplashFragment();
				FragmentManager mgr = getSupportFragmentManager();

				mgr.beginTransaction().add(R.id.login_fragment_container, fragment, null).commit();
			}

			if (redirectIntent == null)
			{
				FragmentManager fragmentManager = getSupportFragmentManager();
				// Reuse the retained delay fragment if there already is one
				Fragment f = fragmentManager.findFragmentByTag("splashDelayTask");
				SplashDelayFragment splashDelayFragment;
				if(f instanceof SplashDelayFragment)
				{
					splashDelayFragment = (SplashDelayFragment)f;
				}
				else
				{
					splashDelayFragment = new SplashDelayFragment();
					splashDelayFragment.setRetainInstance(true);

					// Container id 0 adds the fragment with no view, so it only holds delay state,
					// and retaining it keeps delayState across configuration changes.
					fragmentManager.beginTransaction().add(0, splashDelayFragment, "splashDelayTask").commit();
				}

				// Start the delay only if it has not been started yet
				if (splashDelayFragment.delayState == 1)
				{
					// Set to 2 before the task starts, so a recreated activity that finds this
					// retained fragment does not start a second delay; DelayTask only advances a
					// state of 2.
					splashDelayFragment.delayState = 2;
					splashDelayFragment.new DelayTask().execute();
				}
			}
			else
			{
				// Follow the redirect straight away
				launchLibrary(false, false, null);
			}
		}

		// Otherwise, render the login form
		else
		{
			// The orientation lock applies only to the form branch; the splash branch never sets
			// it.
			boolean allowLandscape = getResources().getBoolean(R.bool.login_allow_landscape_login_screen);
			if (!allowLandscape)
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			// If we aren't starting from a previously created instance, create the loginFragment and add it to our layout.
			if(savedInstanceState != null)
			{
				// The restored form fragment is already in the container, so returning here avoids
				// adding a second one.
				return;
			}

			// Adds the form only when the inflated layout actually contains the container.
			if(findViewById(R.id.login_fragment_container) != null)
			{
				LoginFormFragment firstFragment = new LoginFormFragment();

				// Add the fragment to the container.
				FragmentManager mgr = getSupportFragmentManager();
				mgr.beginTransaction().add(R.id.login_fragment_container, firstFragment, null).commit();
			}
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	public final void launchLibrary(boolean isNewLogin, boolean bShowEntry, String autoRedeemCode)
	{
		// A redirect wins over the library: when one is present, none of the extras below are
		// attached and the flags are ignored.
		final Intent redirectIntent = redirector.getRedirectIntent(getIntent());

		Intent intent = redirectIntent;
		if (null == intent)
		{
			intent = new Intent(getApplicationContext(), LibraryActivity.class);
			if (isNewLogin)
			{
				intent.putExtra("new-login", true);
			}

			if (bShowEntry)
			{
				// With bShowEntry the library is asked to open its use_code menu, and any code
				// from the action travels in "auto-menu-error".
				intent.putExtra("auto-menu", "use_code");
				if (null != autoRedeemCode)
				{
					intent.putExtra("auto-menu-error", autoRedeemCode);
				}
			}
		}

		startActivity(intent);
		// Finishing removes the login screen, so going back from the next screen does not return
		// here.
		finish();
	}

	@Override
	public final void onLoginError(String errorMessage)
	{
		// Re-enables the form after the message so the user can try again.
		DialogUtils.showMessage(getSupportFragmentManager(), getString(R.string.error_device_registration_title), errorMessage);
		setFormEnabled(true);
	}

	@Override
	public final void onRegistered(String serial, String userIdentifier, String action)
	{
		// A registration result is handled as a normal, non-bypass login, with the registration
		// serial stored as the auth token.
		onLoginComplete(false, serial, userIdentifier, action);
	}

	@Override
	public final void onLoginComplete(boolean bypassLogin, String authToken, String userIdentifier, String action)
	{
		// Uses the application context, so the writes below do not depend on this activity's
		// lifetime.
		Context context = BearApplication.appContext;
		LoginSession.begin(context);
		
		if (bypassLogin)
		{
			// The two modes exclude each other in the "reader" preferences: bypass sets the flag
			// and drops any token, and a normal login stores the token and drops the flag.
			context.getSharedPreferences("reader", Context.MODE_PRIVATE).edit().putBoolean("bypass", true).remove("auth-token").apply();
		}
		else
		{
			context.getSharedPreferences("reader", Context.MODE_PRIVATE).edit().putString("auth-token", authToken).remove("bypass").apply();
		}

		// XP id use follows the login mode: on for a normal login, off for a bypass.
		boolean useXpId = !bypassLogin;
		ReaderSettings.setUseXpId(context, useXpId);

		// A null identifier leaves any stored one in place.
		if(userIdentifier != null)
		{
			context.getSharedPreferences("reader", Context.MODE_PRIVATE).edit().putString("user-identifier", userIdentifier).apply();
		}

		String autoRedeemCode = null;
		boolean bShowEntry = false;
		if (null != action)
		{
			// Example: "use_code:AB12" splits with limit 2 into ["use_code", "AB12"], giving
			// bShowEntry true and the code "AB12"; "use_code" alone gives no code; any other
			// prefix shows no entry. The limit keeps any further colons inside the code.
			String[] actionParts = action.split(":", 2);
			if ("use_code".equals(actionParts[0]))
			{
				bShowEntry = true;
				if (actionParts.length > 1)
				{
					autoRedeemCode = actionParts[1];
				}
			}
		}

		launchLibrary(true, bShowEntry, autoRedeemCode);
	}
	
	@Override
	public final void onLoginSubmitted(LoginCredentials credentials)
	{
		FragmentManager mgr = getSupportFragmentManager();

		// Looked up by tag, so a login started before a configuration change is found again rather
		// than duplicated; if its state is not 1, a login is under way and this submit is ignored.
		Fragment f = mgr.findFragmentByTag("loginTaskFragment");
		LoginTaskFragment taskFragment;
		if(f instanceof LoginTaskFragment)
		{
			taskFragment = (LoginTaskFragment)f;
		}
		else
		{
			taskFragment = new LoginTaskFragment();
			taskFragment.setRetainInstance(true);

			mgr.beginTransaction().add(0, taskFragment, "loginTaskFragment").commit();
		}

		//If the fragment is idle, kick off the login
		if(taskFragment.state == 1)
		{
			LoginTask loginTask = new LoginTask();
			// The task reports to the fragment, not to the activity, so its result survives
			// activity recreation.
			loginTask.requestType = "xp-register";
			loginTask.credentials = credentials;
			loginTask.callback = taskFragment;
			loginTask.xpLogin = true;

			// Mirrors the hint choice in LoginFormFragment: the user-name variant of the rejection
			// message when user names are advertised.
			if(BearApplication.appContext.getResources().getBoolean(R.bool.advertise_xp_user_names))
			{
				loginTask.rejectedMessageId = R.string.error_login_rejected_xp_with_user_names;
			}
			else
			{
				loginTask.rejectedMessageId = R.string.error_login_rejected_xp;
			}

			loginTask.executeOnExecutor(TaskExecutors.getDefault());

			// State moves to 2 once the task is queued, and deliverResult pushes that state to the
			// activity so the form reflects the running login.
			taskFragment.state = 2;
			taskFragment.deliverResult(taskFragment.getActivity());
		}
	}

	@Override
	public final void setFormEnabled(boolean formEnabled)
	{
		BaseLoginFragment formFragment = null;

		// Looks only at the container; anything there that is not a BaseLoginFragment, such as the
		// splash, is left alone.
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.login_fragment_container);
		if(f instanceof BaseLoginFragment)
		{
			formFragment = (BaseLoginFragment)f;
		}

		if(formFragment != null)
		{
			formFragment.setFormEnabled(formEnabled);
		}
	}

	@Override
	public final void onSplashDelayFinished()
	{
		// The delay ended without a redirect, so the library opens with no extras.
		launchLibrary(false, false, null);
	}
}
