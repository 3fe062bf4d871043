package executor;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/** The app's one background executor. */
public final class AppExecutors {
    public static Executor background() {
        return AsyncTask.THREAD_POOL_EXECUTOR;
    }
}
