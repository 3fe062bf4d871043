package navigation;

import android.content.Intent;

import publication.Chapter;

/** Opens a page's screen through the listener that asked for it. */
public final class Navigator {
    public static void open(Intent intent, Chapter.Listener listener) {
        listener.startActivity(intent);
    }
}
