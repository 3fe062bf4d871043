package session;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import account.AccountHelper;

/** A signed-in session: it makes the app's account that sync runs for. */
public final class LoginSession {
    public static void begin(Context context) {
        if (AccountHelper.getAccount(context) == null) {
            AccountManager.get(context).addAccountExplicitly(new Account("Reader", AccountHelper.ACCOUNT_TYPE), null, null);
        }
    }
}
