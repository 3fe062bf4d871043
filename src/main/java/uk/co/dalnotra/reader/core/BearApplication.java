package uk.co.dalnotra.reader.core;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps itself as the app-wide context.
 */
public class BearApplication extends Application {
    public static BearApplication instance;
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = this;
    }
}
