/*
 * Holds one process-wide string set by init and read by the save dialog. Until init has run,
 * getModuleName returns null.
 */
package startup;

import android.app.Application;

/**
 * Keeps the module name that the app gives at start; it names the folder that conversions are saved
 * in.
 */
public abstract class AppInitializer {
    private static String moduleName;

    public static void init(Application application, String moduleName) {
        AppInitializer.moduleName = moduleName;
    }

    public static String getModuleName() {
        return moduleName;
    }
}
