package data;

import android.os.AsyncTask;

/** Runs data tasks in the background, one after another. */
public final class TaskQueue {
    private static final TaskQueue INSTANCE = new TaskQueue();

    public static TaskQueue getInstance() {
        return INSTANCE;
    }

    public void enqueue(Runnable task) {
        AsyncTask.SERIAL_EXECUTOR.execute(task);
    }
}
