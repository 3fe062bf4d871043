/*
 * Holds the action string for the extraction broadcast and a Registration that ties a
 * LibraryActivity to it: each broadcast makes the receiver reload that activity's publications.
 * Nothing is received until register is called, and Registration keeps the context and receiver
 * for that call.
 */
package uk.co.dalnotra.reader.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import uk.co.dalnotra.reader.ui.library.LibraryActivity;

/** The service that unpacks downloaded publications; it broadcasts ACTION_EXTRACTED when one is ready. */
public final class ExtractPublicationService {
    public static final String ACTION_EXTRACTED = "uk.org.unitasacademy.action.EXTRACTED";

    /** A library screen's registration for the extracted broadcast: it reloads the library. */
    public static final class Registration {
        public Context context;
        public BroadcastReceiver receiver;

        public Registration(final LibraryActivity activity) {
            context = activity;
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    activity.loadPublications(false);
                }
            };
        }

        public void register() {
            // From API 33 the exported flag can be given, and RECEIVER_NOT_EXPORTED keeps
            // broadcasts from other apps out of this receiver.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(receiver, new IntentFilter(ACTION_EXTRACTED), Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, new IntentFilter(ACTION_EXTRACTED));
            }
        }
    }
}
