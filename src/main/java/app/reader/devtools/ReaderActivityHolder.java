package app.reader.devtools;

import uk.co.dalnotra.reader.ui.reader.ReaderActivity;

/**
 * Holds a reference to a ReaderActivity together with a pending flag.
 */
public final class ReaderActivityHolder {

    /**
     * The mutable field of ReaderActivity
     */
    public ReaderActivity activity;

    /**
     * Indicate the pending status
     */
    public boolean pending = false;

    /**
     * Stores the ReaderActivity instance
     *
     * @param activity The ReaderActivity instance
     */
    public ReaderActivityHolder(ReaderActivity activity) {
        // The field is not final, so the stored activity may be replaced after construction;
        // pending starts false.
        this.activity = activity;
    }

}
