/*
 * Opens the forgot-password form and keeps the base class's plain finish on done.
 */
package uk.co.dalnotra.reader.ui.kodiak;

/** The password reset form. */
public class ForgotPasswordActivity extends KodiakFormActivity {

    @Override
    public String formPath() {
        return "forgot-password";
    }
}
