package util;

import java.util.HashMap;
import java.util.Map;

/** Where each publication's download stands, by code, while the library is shown. */
public final class DownloadStates {
    public enum State { UNREQUESTED, DOWNLOAD_FAILED, UPDATE_FAILED, LOADED_LOCAL, DOWNLOAD_COMPLETED }

    /** Whether the publication list has been loaded. */
    public static boolean loaded;
    public static final Map<String, State> states = new HashMap<>();
    /** The modules found on the device, by code. */
    public static final Map<String, String> localModules = new HashMap<>();
}
