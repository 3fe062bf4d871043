/*
 * Static helpers for the developer menu. exportData and handlePermissions work as a pair: when
 * storage permission is missing before API 29, exportData asks for it and returns. The activity's
 * permission result must then be passed to handlePermissions, which repeats the export once it is
 * granted.
 */
package util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import common.DialogUtils;
import settings.ReaderSettings;

/** Developer tools: storage, build information and the export of info.db. */
public final class DevTools {

    public static boolean hasStorage(Context context) {
        // True only when shared external storage is mounted for reading and writing; a read-only
        // mount counts as unavailable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String buildInfo(Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package entry still yields a report, with "unknown" as the version.
            version = "unknown";
        }
        return "App version: " + version + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
                + "\nAPI root: " + ReaderSettings.getApiRoot(context) + "\n";
    }

    /** Copies info.db into the modules directory; before Android 10 it asks for storage first (request 2201). */
    public static void exportData(Activity activity) {
        // From API 29 on no permission is checked and the copy runs at once.
        if (Build.VERSION.SDK_INT < 29 && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2201);
            return;
        }
        File target = new File(ModuleFile.directory(activity), "info.db");
        String message;
        try {
            // The modules directory may not exist yet; mkdirs's result is ignored, so a directory
            // that can't be made shows up as the copy's IOException.
            target.getParentFile().mkdirs();
            // REPLACE_EXISTING lets a new export overwrite an earlier one instead of failing.
            Files.copy(activity.getDatabasePath("info.db").toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            message = "Copied to " + target;
        } catch (IOException e) {
            message = "Copy failed: " + e;
        }
        DialogUtils.showAlert(activity, "Export", message);
    }

    public static void handlePermissions(Activity activity, int[] grantResults) {
        // A cancelled request can give an empty array; only a grant in the first entry repeats the
        // export.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            exportData(activity);
        }
    }
}
