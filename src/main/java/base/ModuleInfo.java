package base;

import org.json.JSONObject;

import uk.co.dalnotra.reader.core.BearApplication;
import util.ModuleFile;

/**
 * The header of a module: its name, book code, version and resources.
 */
public final class ModuleInfo {
    public String name = "error";
    public String bookCode;
    public String version;
    public String resources;

    /** Reads a module's header; an unreadable module gives the name "error". */
    public static ModuleInfo parse(ModuleFile file) {
        ModuleInfo info = new ModuleInfo();
        try {
            JSONObject json = new JSONObject(file.read());
            info.bookCode = json.getString("bookCode");
            info.version = json.optString("version", null);
            info.resources = json.optString("resources", null);
            info.name = json.getString("name");
        } catch (Exception e) {
            info.name = "error";
        }
        return info;
    }

    public static ModuleInfo forPublication(String code) {
        return parse(new ModuleFile(BearApplication.instance, code));
    }
}
