package app.reader.devtools;

import android.content.Context;
import android.view.View;

import navigation.Navigator;

import publication.Chapter;
import uk.co.dalnotra.reader.ui.reader.ReaderActivity;

import util.IntentFactory;

/**
 * Click handler that passes an intent for {@link ReaderActivity} and the listener to the navigator.
 */
public final class OpenPageClickListener implements View.OnClickListener {

    /**
     * The context instance
     */
    public final Context context;

    /**
     * The chapter listener
     */
    public final Chapter.Listener listener;

    /**
     * Stores the context and listener used when clicked
     *
     * @param context  The context instance
     * @param listener The Listener instance
     */
    public OpenPageClickListener(Context context, Chapter.Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Build the intent and hand it to the navigator.
        Navigator.open(
                IntentFactory.createIntent(
                        context,
                        ReaderActivity.class),
                listener);
    }

}
