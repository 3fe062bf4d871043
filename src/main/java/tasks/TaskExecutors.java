package tasks;

import java.util.concurrent.Executor;

import executor.AppExecutors;

/** The default executor for tasks: the app's background executor. */
public final class TaskExecutors {
    public static Executor getDefault() {
        return AppExecutors.background();
    }
}
