package data;

import app.database.InfoDatabase;

/** The progress table, in info.db. */
public final class ProgressDatabase {
    public static InfoDatabase getInstance() {
        return InfoDatabase.getInstance();
    }
}
