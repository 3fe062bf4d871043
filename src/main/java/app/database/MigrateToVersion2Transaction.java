package app.database;

import android.database.sqlite.SQLiteDatabase;

import publication.Publication;

/** Data version 2: the data no longer points at content that is gone from the publication. */
final class MigrateToVersion2Transaction implements InfoDatabase.DatabaseTransaction {
    private final Publication publication;

    MigrateToVersion2Transaction(Publication publication) {
        this.publication = publication;
    }

    @Override
    public boolean execute(SQLiteDatabase database) {
        return new PublicationCleanupTransaction(publication).execute(database);
    }
}
