package tracking;

import android.accounts.Account;
import android.content.ContentResolver;
import android.os.Bundle;

import account.AccountHelper;
import uk.co.dalnotra.reader.core.BearApplication;
import uk.org.unitasacademy.R;

/** Asks Android's sync framework to sync the tracking data, in full or only what changed. */
public final class TrackingSync {
    public static void sync(boolean full) {
        Account account = AccountHelper.getAccount(BearApplication.instance);
        if (account != null) {
            Bundle extras = new Bundle();
            extras.putBoolean("full", full);
            ContentResolver.requestSync(account, BearApplication.instance.getString(R.string.stub_provider_authority), extras);
        }
    }
}
