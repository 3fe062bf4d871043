package app;

import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.BindException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import app.database.InfoDatabase;
import app.settings.AppPreferences;
import backend.Backend;
import database.PublicationDatabase;
import publication.Publication;
import uk.co.dalnotra.reader.core.BearApplication;
import util.ModuleFile;

/** Shared test set-up: modules from src/test/resources/modules, database look-ups, waiting. */
public final class Fixtures {

    private static HttpServer backend;

    /** Starts the backend stand-in on the built-in API root's port, with a copy of its data, unless one runs there. */
    public static void startBackend() throws Exception {
        if (backend == null) {
            Path data = Files.createTempDirectory("backend");
            try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get("stubs/backend/data"))) {
                for (Path file : files) {
                    Files.copy(file, data.resolve(file.getFileName()));
                }
            }
            try {
                backend = Backend.start(8765, data);
            } catch (BindException e) {
                System.out.println("Using the backend stand-in that already runs on port 8765");
            }
        }
    }

    /** Closes the last test's database, so that the next look-up opens this test's one, and clears the preferences. */
    public static void reset() {
        if (InfoDatabase.instance != null) {
            InfoDatabase.instance.close();
        }
        InfoDatabase.instance = null;
        AppPreferences.getSharedPreferences(BearApplication.instance).edit().clear().commit();
    }

    /** Puts the module into the modules folder and reads it back. */
    public static Publication installModule(String code) throws Exception {
        File file = new ModuleFile(BearApplication.instance, code);
        file.getParentFile().mkdirs();
        try (InputStream in = Fixtures.class.getResourceAsStream("/modules/" + code + ".json")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return Publication.load(BearApplication.instance, code);
    }

    /** Adds a loaded publication row as the library does for a local module. */
    public static void insertPublication(String code, long downloadId) {
        PublicationDatabase.insert(new PublicationDatabase.Publication(code + " title", code, "2", code + " description",
                1, 1, downloadId, 3, 50, -1, null, null, 10, null, 0, 0, 0,
                code, 0, false, 0, null, 101, false, 201, null, null, null, null, null, null, null, 0, null, 0));
    }

    public static long count(String sql, String... args) {
        return DatabaseUtils.longForQuery(InfoDatabase.getInstance().getReadableDatabase(), sql, args);
    }

    public static String text(String sql, String... args) {
        return DatabaseUtils.stringForQuery(InfoDatabase.getInstance().getReadableDatabase(), sql, args);
    }

    /** Waits up to five seconds for background work, running the main looper meanwhile. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!done.getAsBoolean()) {
            throw new AssertionError("background work did not finish");
        }
    }
}
