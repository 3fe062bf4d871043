/*
 * Drives LoginActivity under Robolectric through its launch paths, form validation, sign-in
 * results, the forgot-password and register round trips, and a launch-time redirect. Each test
 * builds a fresh activity with Robolectric.setupActivity, fills and clicks the LoginFormFragment
 * through submit, and reads what the activity launched through next. State passes between steps
 * through AppPreferences: a stored "auth-token" string decides whether the form or the splash
 * appears, so tests write or remove that key before building an activity. Fixtures.reset is called
 * before every test, and Fixtures.await is used wherever an outcome arrives only after setup or a
 * click has returned.
 */
package uk.co.dalnotra.reader.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import account.AccountHelper;
import app.Fixtures;
import app.settings.AppPreferences;
import settings.ReaderSettings;
import uk.co.dalnotra.reader.core.BearApplication;
import uk.co.dalnotra.reader.ui.kodiak.ForgotPasswordActivity;
import uk.co.dalnotra.reader.ui.kodiak.RegisterActivity;
import uk.co.dalnotra.reader.ui.library.LibraryActivity;
import uk.org.unitasacademy.R;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The tests below assume that no auth-token is stored when they begin, since a stored token
     * would show the splash in place of the form.
     */
    @Before
    public void reset() {
        Fixtures.reset();
    }

    /**
     * The cast holds only while the form fills the container, so call this only when no auth-token
     * is stored; with a token the container holds a SplashFragment.
     */
    private static LoginFormFragment form(LoginActivity activity) {
        return (LoginFormFragment) activity.getSupportFragmentManager().findFragmentById(R.id.login_fragment_container);
    }

    /**
     * Types into both fields and clicks login on the same fragment instance, then returns it so
     * callers can read field errors; a second call reuses that fragment, so errors from the first
     * submit can still be checked after it.
     */
    private static LoginFormFragment submit(LoginActivity activity, String name, String password) {
        LoginFormFragment form = form(activity);
        form.emailField.setText(name);
        form.passwordField.setText(password);
        form.loginButton.performClick();
        return form;
    }

    /**
     * Robolectric records a started intent without launching anything; this pops the next recorded
     * one, so each call yields the following intent, or null once none are left.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsTheFormOrWithATokenTheSplashThenTheLibrary() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        assertNotNull(form(activity));
        // With no token, the plain login form keeps its secondary button hidden.
        assertEquals(View.GONE, form(activity).secondaryButton.getVisibility());

        // Any stored auth-token value sends the next launch down the signed-in path; commit is
        // used rather than apply so the write is finished before setupActivity reads it.
        AppPreferences.getSharedPreferences(BearApplication.instance).edit().putString("auth-token", "t").commit();
        LoginActivity signedIn = Robolectric.setupActivity(LoginActivity.class);
        assertTrue(signedIn.getSupportFragmentManager().findFragmentById(R.id.login_fragment_container)
                instanceof fragments.SplashFragment);
        // The splash moves on by itself after setup, so the test waits for isFinishing before
        // checking that the library is the next started intent.
        Fixtures.await(signedIn::isFinishing);
        assertEquals(LibraryActivity.class.getName(), next(signedIn).getComponent().getClassName());
    }

    @Test
    public void formChecksItsFieldsAndTheBackdoorSetsTheApiRoot() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // With both fields empty, each field gets the required-field error.
        LoginFormFragment form = submit(activity, "", "");
        assertEquals("This field is required", form.emailField.getError().toString());
        assertEquals("This field is required", form.passwordField.getError().toString());
        // A one-character password fails the length check, while the now non-empty email has its
        // earlier error cleared.
        submit(activity, "pat@example.org", "x");
        assertEquals("This password is too short", form.passwordField.getError().toString());
        assertNull(form.emailField.getError());

        // Submitting this address changes the API root that ReaderSettings returns to the loopback
        // root asserted on the next line.
        submit(activity, "pat@backdoor.test", "secret");
        assertEquals("http://127.0.0.1:8766/", ReaderSettings.getApiRoot(activity));
    }

    @Test
    public void acceptedLoginStoresTheTokenAndOpensTheLibraryRefusedShowsTheError() throws Exception {
        // The backend is started before the activity because both outcomes below depend on the
        // answer to a sign-in request, not on the form's local checks.
        Fixtures.startBackend();
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        LoginFormFragment form = submit(activity, "pat@example.org", "wrong");
        // A refused sign-in reports its error in a dialog that appears only after the request
        // completes, so the test waits for that dialog.
        Fixtures.await(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("That email and password were not recognised.", message.getText().toString());
        // After a refusal, the login button must be enabled again so the user can retry.
        assertTrue(form.loginButton.isEnabled());

        submit(activity, "pat@example.org", "secret");
        // An accepted sign-in finishes the activity; after that the test expects a stored token, a
        // user-identifier preference equal to the typed email, an account, and a library intent
        // carrying new-login set to true.
        Fixtures.await(activity::isFinishing);
        assertNotNull(ReaderSettings.getAuthToken(activity));
        assertEquals("pat@example.org", AppPreferences.getSharedPreferences(activity).getString("user-identifier", null));
        assertNotNull(AccountHelper.getAccount(activity));
        Intent library = next(activity);
        assertTrue(library.getBooleanExtra("new-login", false));

        // Removing the token makes the next LoginActivity show the form again instead of the
        // splash, so the guest sign-in can be typed in.
        AppPreferences.getSharedPreferences(activity).edit().remove("auth-token").commit();
        LoginActivity guest = Robolectric.setupActivity(LoginActivity.class);
        submit(guest, "guest@example.org", "guest");
        Fixtures.await(guest::isFinishing);
        // The guest sign-in stores bypass set to true and saves no auth token, the reverse of the
        // normal sign-in above.
        assertTrue(AppPreferences.getSharedPreferences(guest).getBoolean("bypass", false));
        assertNull(ReaderSettings.getAuthToken(guest));
    }

    @Test
    public void registerResultLogsInAndForgotPasswordComesBackToTheForm() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        LoginFormFragment form = form(activity);
        // Opening forgot-password disables login until a result comes back; even a cancelled
        // result is enough to re-enable the button.
        form.forgotButton.performClick();
        Intent forgot = next(activity);
        assertEquals(ForgotPasswordActivity.class.getName(), forgot.getComponent().getClassName());
        assertFalse(form.loginButton.isEnabled());
        shadowOf(activity).receiveResult(forgot, Activity.RESULT_CANCELED, null);
        assertTrue(form.loginButton.isEnabled());

        form.registerButton.performClick();
        Intent register = next(activity);
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        // A successful registration result signs in directly from its extras: the token extra
        // becomes the auth token, and the action value is split at its first colon, so
        // use_code:AB:12 gives auto-menu use_code and auto-menu-error AB:12 on the library intent.
        shadowOf(activity).receiveResult(register, Activity.RESULT_OK, new Intent()
                .putExtra("uk.co.dalnotra.reader.token", "serial")
                .putExtra("uk.co.dalnotra.reader.user_identifier", "new@example.org")
                .putExtra("uk.co.dalnotra.reader.action", "use_code:AB:12"));
        assertEquals("serial", ReaderSettings.getAuthToken(activity));
        Intent library = next(activity);
        assertEquals("use_code", library.getStringExtra("auto-menu"));
        assertEquals("AB:12", library.getStringExtra("auto-menu-error"));
    }

    @Test
    public void redirectGivenAtLaunchIsFollowed() {
        // A redirect is followed only on the signed-in path, so a token is stored first.
        AppPreferences.getSharedPreferences(BearApplication.instance).edit().putString("auth-token", "t").commit();
        Intent target = new Intent(Intent.ACTION_VIEW).setClassName("uk.org.unitasacademy", "somewhere.Else");
        // The redirect Intent arrives as an extra of the launch intent; the activity starts it as
        // its next intent in place of the library, and then finishes.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("redirect", target)).setup().get();
        assertEquals("somewhere.Else", next(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
