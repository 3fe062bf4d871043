package account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;

import uk.org.unitasacademy.R;

/** The app's account on the device, which Android's sync framework syncs the reader's data for. */
public final class AccountHelper {
    public static final String ACCOUNT_TYPE = "uk.org.unitasacademy";

    public static Account getAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        return accounts.length == 0 ? null : accounts[0];
    }

    /** Turns on automatic sync for the account. */
    public static void enableSync(Context context) {
        Account account = getAccount(context);
        if (account != null) {
            String authority = context.getString(R.string.stub_provider_authority);
            ContentResolver.setIsSyncable(account, authority, 1);
            ContentResolver.setSyncAutomatically(account, authority, true);
        }
    }
}
