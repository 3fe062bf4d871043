package data;

import android.content.ContentValues;

import app.database.InfoDatabase;

/** The notes table. */
public final class NoteDatabase {

    /** Adds a note; without a publication code it takes the first segment of the page id. */
    public static long insert(ContentValues values) {
        if (!values.containsKey("publication_code")) {
            values.put("publication_code", values.getAsString("page_id").split("/", 2)[0]);
        }
        return InfoDatabase.getInstance().insert("notes", values);
    }
}
