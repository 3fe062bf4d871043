package app.reader.devtools;

import java.util.ArrayList;

/**
 * Holds a list of strings.
 */
public final class NoteBuffer {

    /**
     * The stored strings.
     */
    public ArrayList<String> items;

    /**
     * Creates an empty buffer.
     */
    public NoteBuffer() {
        // Starts empty rather than null, so callers can add items straight away.
        items = new ArrayList<>();
    }

}
