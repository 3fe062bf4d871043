package app.reader.devtools;

import android.os.Handler;

import publication.Publication;

/**
 * Holds the publication, handler and task used for periodic syncing.
 */
public final class SyncScheduler {
    /** The publication instance */
    public Publication publication;

    /**
     * Handler for scheduling periodic sync operation
     */
    public Handler handler;

    /**
     * The periodic sync task.
     */
    public PeriodicSyncTask task;

    /**
     * Obtain the publication instance
     *
     * @param publication The publication instance
     */
    public SyncScheduler(Publication publication) {
        // Only the publication is set here. handler must be assigned before PeriodicSyncTask runs,
        // because the task posts itself through it.
        this.publication = publication;
    }

}
