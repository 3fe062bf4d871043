/*
 * Retained fragment that times the splash and tells the hosting SplashDelayListener once the delay
 * is over. DelayTask sleeps two seconds off the main thread, then onPostExecute moves delayState
 * from 2 to 3 and notifies. If no listener is attached then, onStart or onResume notifies later.
 */
package uk.co.dalnotra.reader.ui.login;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class SplashDelayFragment extends Fragment
{
	// define the listener's required interface
	public interface SplashDelayListener
	{
		void onSplashDelayFinished();
	}

	// 1: not started, 2: delay running, 3: delay elapsed, 4: listener notified
	public int delayState = 1;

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
		notifyListener(getActivity());
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		notifyListener(getActivity());
	}

	// Notifies the listener activity once, after the delay has elapsed.
	public final void notifyListener(Activity activity)
	{
		if(isAdded() && activity instanceof SplashDelayListener)
		{
			SplashDelayListener listener = (SplashDelayListener)activity;

			switch (delayState)
			{
				case 3:
					// Moves to 4 before the call, so later onStart or onResume calls do not notify
					// again.
					delayState = 4;
					listener.onSplashDelayFinished();
				default:
					break;
			}
		}
	}

	public final class DelayTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				final int delayMillis = 2000;
				Thread.sleep(delayMillis);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute (Void unusedResult)
		{
			// Only a delay still marked running advances to elapsed.
			if (delayState == 2)
			{
				delayState = 3;
				final Activity activity = getActivity();
				notifyListener(activity);
			}
		}
	}
}
