package util;

import android.content.Context;

import java.io.File;

/**
 * The JSON file of a downloaded module: modules/&lt;code&gt;/module.json in the app's external files.
 */
public final class ModuleFile extends File {

    public ModuleFile(Context context, String code) {
        super(new File(directory(context), code), "module.json");
    }

    public static File directory(Context context) {
        return new File(context.getExternalFilesDir(null), "modules");
    }

    /** The file's whole text. */
    public String read() throws java.io.IOException {
        return new String(java.nio.file.Files.readAllBytes(toPath()), "UTF-8");
    }
}
