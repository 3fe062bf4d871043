package app.reader.devtools;

import sync.SyncRequest;

/**
 * Periodically requests a sync of the publication's data.
 */
public final class PeriodicSyncTask implements Runnable {

    /**
     * The syncScheduler holder instance.
     */
    public final SyncScheduler holder;

    /**
     * The tick status
     */
    public int tick;

    /**
     * Obtain the objects before perform synchronization
     *
     * @param holder SyncScheduler instance.
     */
    public PeriodicSyncTask(SyncScheduler holder) {
        this.holder = holder;
        // Starting at 0 makes the first run a forced sync.
        this.tick = 0;
    }

    @Override
    public void run() {
        if (this.tick == 0) {
            // Reset tick count
            this.tick = 11;
            // Only force a sync once every 12 runs (hourly)
            SyncRequest.send(
                    this.holder.publication,
                    true);
        } else {
            // Decrement tick count
            this.tick--;
            // Request a regular, non-forced sync.
            SyncRequest.send(
                    this.holder.publication,
                    false);
        }

        // Post another one in 5 min.
        this.holder.handler.postDelayed(
                this,
                5 * 60 * 1000);
    }

}
