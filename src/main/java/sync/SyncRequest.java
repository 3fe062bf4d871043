/*
 * Builds the extras for one publication's sync and hands them to ContentResolver.requestSync under
 * the app's account and the stub provider authority, with force setting both the manual and the
 * expedited flags.
 */
package sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.os.Bundle;

import account.AccountHelper;
import publication.Publication;
import uk.co.dalnotra.reader.core.BearApplication;
import uk.org.unitasacademy.R;

/** Asks Android's sync framework to sync a publication's data; a forced sync runs at once. */
public final class SyncRequest {
    public static void send(Publication publication, boolean force) {
        Account account = AccountHelper.getAccount(BearApplication.instance);
        // Without the app's account no sync is requested, and the caller is not told.
        if (account != null) {
            Bundle extras = new Bundle();
            extras.putString("pubcode", publication.code);
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, force);
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, force);
            ContentResolver.requestSync(account, BearApplication.instance.getString(R.string.stub_provider_authority), extras);
        }
    }
}
