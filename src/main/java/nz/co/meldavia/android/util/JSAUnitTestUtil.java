package nz.co.meldavia.android.util;

import android.content.Context;

import java.io.File;

/**
 * Helpers that reset an application's stored state, for tests and the debug drawer.
 */
public final class JSAUnitTestUtil {

    private JSAUnitTestUtil() {
    }

    /**
     * Deletes the application's data: its databases, files, shared preferences and cache (the
     * whole data directory but lib/). The running process keeps what it already holds in memory.
     */
    public static void clearApplicationData(Context context) {
        File dataDir = context.getFilesDir().getParentFile();
        for (String name : context.databaseList()) {
            context.deleteDatabase(name);
        }
        if (dataDir != null) {
            File[] children = dataDir.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (!child.getName().equals("lib")) deleteRecursively(child);
                }
            }
        }
    }

    /**
     * Brings the application to a clean state before a test by clearing its data.
     */
    public static void prepareForTest(Context context) {
        clearApplicationData(context);
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteRecursively(child);
        }
        file.delete();
    }
}
